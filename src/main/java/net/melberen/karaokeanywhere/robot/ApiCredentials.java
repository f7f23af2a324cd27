package net.melberen.karaokeanywhere.robot;

/**
 * Container for application-specific API data
 */
public final class ApiCredentials {
	/** Application ID */
	String appId;
	
	/** 
	 * Application secret
	 */
	String appSecret;
	
	/** Key identifying this application */
	String appKey;
}
