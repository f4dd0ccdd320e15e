/*
 * Holds the server address choice, the app credentials used for request signing, and the endpoint
 * paths that HttpRequestUtil appends to the base URL and also signs.
 */
package com.privodex.daoyou.util;

import com.privodex.daoyou.app.AppContext;

/**
 * AppContext.IS_TEST_URL picks both the base URL and the appid, so the two always change together,
 * unless the system property daoyou.base_url is set: then it is the base URL.
 */
public class StringConstants {

	public static final String TEST_URL = "https://staging.example";
	public static final String FORMAL_URL = "https://formal.example";
	public static String getBaseUrl(){
		// The property is checked first, so any value set wins even when IS_TEST_URL is true. It
		// is returned as is and concatenated directly with paths that start with a slash.
		String result = System.getProperty("daoyou.base_url");
		if(result != null){
			return result;
		}
		if(AppContext.IS_TEST_URL){
			result = TEST_URL;
		}else{
			result = FORMAL_URL;
		}
		return result;
	}
	/**
	 * Never sent itself: HttpRequestUtil appends it to the sorted parameter string before
	 * computing the signture value.
	 */
	public static final String APPKEY = "test";
	
	public static final String TEST_APPID = "test";
	public static final String FORMAL_APPID = "test";
	/**
	 * Both request methods call this, and unlike getBaseUrl it has no property override.
	 */
	public static String getAPPID(){
		String result = "";
		if(AppContext.IS_TEST_URL){
			result = TEST_APPID;
		}else{
			result = FORMAL_APPID;
		}
		return result;
	}
	
	/**
	 * Each path below starts with a slash and is appended directly to getBaseUrl(), so TEST_URL
	 * followed by LOGIN gives the test login address. Only the path, not the full URL, goes into
	 * the signature as _URI_.
	 */
	public static final String VERSION = "/api/v1/system/version";

	public static final String COUNTRIES = "/api/v1/system/countries";

	public static final String GUIDES = "/api/v1/system/guides";

	public static final String ANNOUNCE = "/api/v1/system/announce";

	public static final String COMMENT = "/api/v1/system/guides/comment";

	public static final String LOGIN = "/api/v1/guide/login";

	public static final String USERINFO = "/api/v1/guide/my/userinfo";

	public static final String IDCARD = "/api/v1/guide/my/idcard";

	public static final String PASSPORT = "/api/v1/guide/my/passport";

	public static final String WORKDAY = "/api/v1/guide/my/workday";

	public static final String PASSWORD = "/api/v1/guide/my/password";

	public static final String ORDER_LIST = "/api/v1/guide/my/booking/list";
	
	public static final String ORDER_DETAIL = "/api/v1/guide/my/booking/detail";

	public static final String OPERATE = "/api/v1/guide/my/booking/operate";
	
	public static final String INCOME = "/api/v1/guide/my/wallet/money";
	
	public static final String DEPOSIT = "/api/v1/guide/my/wallet/deposit";
	
	public static final String HISTORY = "/api/v1/guide/my/booking/history";
	
	public static final String LOCK = "/api/v1/guide/my/booking/lock";
	
	public static final String PHOTO = "/api/v1/guide/my/photo";
	
	public static final String AVATAR = "/api/v1/guide/my/avatar";
	
	public static final String FORGET_PSW = "/api/v1/system/config/forget_password";
	
	public static final String ABOUT_US = "/api/v1/system/config/about_us";
	
	public static final String CONTACT_US = "/api/v1/system/config/join_us";
	
	
	public static final String SCENICSPOTS = "/api/v1/system/scenicspots";
	
	public static final String MEET = "/api/v1/guide/my/booking/meet";
	
	public static final String TEMP = "/api/v1/guide/my/booking/temp";
	
	public static final String ABOUT_INCOME = "/api/v1/system/config/about_income";
	
	public static final String USERSETTING = "/api/v1/system/config/order_process";

	/**
	 * Passed as the failure type when no usable response arrived, either because there is no
	 * network or because of a transport failure, as opposed to a status value read from the
	 * server's reply.
	 */
	public static final int ERROR_CODE_NET_WORK_ERROR = 10001;
	
}
