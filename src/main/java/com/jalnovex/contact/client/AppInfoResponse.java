package com.jalnovex.contact.client;

/**
 * basicAppInfo 응답: {"appInfo":{"appurl", "storeId", "storeIntroImage"}}; appInfo is null for a
 * store the server does not know.
 */
public class AppInfoResponse {
	AppInfo appInfo;

	static class AppInfo {
		String appurl;
		String storeId;
		String storeIntroImage;
	}
}
