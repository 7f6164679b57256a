package com.raldetix.emojimm.api;

public class ApiConfig {
	public enum ApiMethod {
		GET_CATEGORIES,
		GET_PACKAGES,
		GET_PACKAGE,
		GET_BANNERS,
		GET_BANNER,
		SET_LIKE,
		SET_DOWNLOAD,
		SET_PUSH,
		SUBMIT_COMPANY,
	}
	
	// A run or test points the app at its server with -Demojimm.serverUrl=...
	public static final String serverUrl = System.getProperty("emojimm.serverUrl",
			"http://api.example:8082/SCRMWeb/appfree/appfree_command.action");
	public static final String secretKey = "YOUR_SECRET_KEY";
	public static final String loginType = "002";
	public static final String appCode = "YOUR_APP_CODE";
	public static final String versionNo = "V01.0";
}
