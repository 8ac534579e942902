/*
 * String constants for platform developer credentials, the redirect address, stored login values
 * and the key names under which the open ID and access token are saved.
 */
package com.fenlanor.bluetoothlock;

public class	Constants {
	public static String OPEN_ID = "openid";
	public static final String CLIENT_ID = "";//开发者认证的时候平台给申请的 clientId
	public static final String CLIENT_SECRET = "";//开发者认证的时候平台给申请的 clientSecret
	public static final String REDIRECT_URI = "https://www.redirect.example/";//开发者认证的时候平台写的重定向地址
	public static final String ACCESS_TOKEN = "access_token";//开门时保存操作开门的用户信息
	public final static String LOGIN_USER_NAME="";//用户输入的账号
	public final static String LOGIN_PWD="YOUR_LOGIN_PASSWORD";//用户输入的密码


}
