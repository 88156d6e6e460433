package com.melbevio.vo;

/**
 * 记录分机号和IM号码
 */
public class IMUser {
	/**
	 * 分机号码
	 */
	public String extension;
	/**
	 * IM登陆账号
	 */
	public String IM;
}
