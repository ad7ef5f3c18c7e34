/*
 * Plain data holder for app identifiers, credentials, operator and session values; version
 * defaults to "2".
 */
package com.tencent.tendinsv.tool;

public class PrivacyInfo {

	public String appId;

	public String clientId;

	public String authToken;

	public String operator;
	public String version = "2";

	public String appKey;

	public String appSecret;

	public String sessionId;
}
