package com.${sysEname}.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * ${sysEname} 页面入口
 */
@RestController
public class IndexAction {

	@RequestMapping("/")
	public String index() {
		return "${sysEname}-server";
	}
}
