package com.norvevo.tomcat;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * ${sysEname}-server 过滤器配置
 */
@Configuration
public class FilterConfiguration {

	@Bean
	public FilterRegistrationBean<CharacterEncodingFilter> encodingFilter() {
		FilterRegistrationBean<CharacterEncodingFilter> bean = new FilterRegistrationBean<CharacterEncodingFilter>();
		bean.setFilter(new CharacterEncodingFilter("UTF-8", true));
		bean.addUrlPatterns("/*");
		return bean;
	}
}
