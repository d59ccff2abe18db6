/*
 * Keeps one static base URL, switched by setEnvironment between a test and a production host, that
 * buildUrl puts in front of endpoint paths.
 */
package com.galsavan.cloud.config;

public class ApiConfig {

	private static String baseUrl = "https://apitest.evidence-cloud.example";

	public static final ApiConfig instance = new ApiConfig();
	
	public static boolean configured = false;
	

	public static void setEnvironment(boolean testing){
		if(testing){
			configured = true;
			baseUrl = "https://apitest.evidence-cloud.example";
		}else{
			configured = true;
			baseUrl = "https://mobile.evidence-cloud.example";
		}
	}
	
	public void setBaseUrl(String baseUrl) {
		ApiConfig.baseUrl = baseUrl;
	}
	// 构建URL
	public String buildUrl(String path) {
		// Plain concatenation, so each path must begin with a slash.
		return baseUrl + path;
	}
	
	private ApiConfig() {
	}
	
}
