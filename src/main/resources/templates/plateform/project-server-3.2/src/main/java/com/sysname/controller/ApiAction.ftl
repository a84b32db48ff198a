package com.${sysEname}.controller;

import com.${sysEname}.plugins.TestPluginImpl;

import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * ${sysEname} 对外接口
 */
@RestController
@RequestMapping("/api")
public class ApiAction {

	@RequestMapping("/service")
	public Object service(@RequestParam Map<String, Object> params) {
		return new TestPluginImpl().doInvoke(params);
	}
}
