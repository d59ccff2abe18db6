/*
 * Holds registration details in static fields shared across the process, each starting as an empty
 * string. parseRegisterQuery fills them from a query string of key=value pairs joined by &, and
 * clearAll resets all six to empty.
 */
package com.galsavan.cloud.config;

import java.util.HashMap;
import java.util.Map;

public class RegisterInfo {
	
	private static String appId = "";
	private static String personPhone = "";
	private static String personName = "";
	private static String personID = "";
	private static String personAddress = "";
	private static String registerName = "";
	
	public static void clearAll(){
		setAppId("");
		setPersonName("");
		setPersonPhone("");
		setPersonID("");
		setPersonAddress("");
		setRegisterName("");
	}

	/**
	 * Only keys present in the string overwrite a field; absent ones keep earlier values, so call
	 * clearAll first for a fresh set. Example: appId=7&personName=x sets two fields and leaves
	 * four unchanged.
	 */
	public static void parseRegisterQuery(String params){
		Map<String,String> map = new HashMap<String,String>();
		map.clear();
		// Null or empty input leaves the map empty and changes nothing.
		if(null != params && !"".equals(params)){
			String[] paramsArr = params.split("&");
			for(int i=0;i<paramsArr.length;i++){
				String[] keyValue = paramsArr[i].split("=");
				// Pairs that do not split into exactly two parts, such as a bare key, an empty
				// value or a value containing '=', are dropped; a repeated key keeps its last
				// value, and values are not URL-decoded.
				if(keyValue.length == 2){
					map.put(keyValue[0], keyValue[1]);
				}
			}
		}

		if(map.containsKey("appId")){
			setAppId(map.get("appId"));
		}
		if(map.containsKey("personAddress")){
			setPersonAddress(map.get("personAddress"));
		}
		if(map.containsKey("personID")){
			setPersonID(map.get("personID"));
		}
		if(map.containsKey("personName")){
			setPersonName(map.get("personName"));
		}
		if(map.containsKey("personPhone")){
			setPersonPhone(map.get("personPhone"));
		}
		if(map.containsKey("registerName")){
			setRegisterName(map.get("registerName"));
		}

	}
	
	
	
	
	public static String getPersonPhone() {
		return personPhone;
	}
	public static void setPersonPhone(String personPhone) {
		RegisterInfo.personPhone = personPhone;
	}
	public static String getPersonName() {
		return personName;
	}
	public static void setPersonName(String personName) {
		RegisterInfo.personName = personName;
	}
	public static String getPersonID() {
		return personID;
	}
	public static void setPersonID(String personID) {
		RegisterInfo.personID = personID;
	}
	public static String getPersonAddress() {
		return personAddress;
	}
	public static void setPersonAddress(String personAddress) {
		RegisterInfo.personAddress = personAddress;
	}

	public static String getRegisterName() {
		return registerName;
	}

	public static void setRegisterName(String registerName) {
		RegisterInfo.registerName = registerName;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String appId) {
		RegisterInfo.appId = appId;
	}
	
	
	
}
