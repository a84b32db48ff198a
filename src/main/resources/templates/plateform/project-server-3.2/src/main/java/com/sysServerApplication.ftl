package com;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * ${sysEname}-server 启动入口
 */
@SpringBootApplication
public class ${classNamePrefix}ServerApplication {

	public static void main(String[] args) {
		SpringApplication.run(${classNamePrefix}ServerApplication.class, args);
	}
}
