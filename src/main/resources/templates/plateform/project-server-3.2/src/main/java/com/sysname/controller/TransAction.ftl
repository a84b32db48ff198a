package com.${sysEname}.controller;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * ${sysEname} 测试请求
 */
@RestController
@RequestMapping("/trans")
public class TransAction {

	@RequestMapping("/test")
	public Map<String, Object> test(@RequestParam(value = "name", required = false) String name) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("flag", "T");
		result.put("msg", "${sysEname}-server:" + name);
		return result;
	}
}
