/*
 * Holds the host that request paths, such as the club API, are appended to.
 */
package com.obnerio.global;

/**
 * 全局配置
 * 
 */
public class Config {

	public static String baseUrl = "https://www.api-host.example";
}
