/*
 * Holds the server base URLs and the relative endpoint paths that HttpReceiver appends to HOST,
 * plus the JSON key and value that mark a successful response.
 */
package com.lorvirel.wu.chongyin.net;

/**
 * 配置网络请求的常量类
 * 
 */
public class HttpUrl {
	/**
	 * Read once at class load from the chongyin.host system property, falling back to the built-in
	 * default; the paths below are relative and depend on HOST ending with a slash.
	 */
	public static final String HOST = System.getProperty("chongyin.host", "http://203.0.113.10/jcai/");
	/**
	 * Endpoint paths; sendPostRequest appends each one to HOST to form the full request URL.
	 */
	public static final String CONNECT = "connect.do";
	public static final String PRODUCT = "product.do";
	public static final String SUBMIT = "submit.do";
	public static final String SHOOT = "shoot.html";
	public static final String BANNER = "banner.do";
	public static final String RECOMMEND = "column.do";
	public static final String REGISTER_VERI_CODE = "registervericode.do";
	public static final String REGISTER = "register.do";
	public static final String FORGET_VERY_CODE = "resetpwdvericode.do";
	public static final String THIRD_LOGIN = "loginbysns.do";
	public static final String LOGIN = "login.do";
	public static final String PERSONAL_INFO = "querypersoninfo.do";
	public static final String UPDATE_USER_INFO = "editpersoninfo.do";
	public static final String UPDATE_PASSWORD = "resetpassword.do";
	public static final String ORDER = "order.do";
	public static final String ORDERSALL = "ordersall.do";
	public static final String ALIPAY = "alipay.do";
	public static final String WXPAY = "wxpay.do";
	public static final String ALBUM_PRICE = "album.do";
	/**
	 * 上传图片的host地址
	 */
	public static final String UPLOAD_PIC_HOST = System.getProperty("chongyin.upload", "http://203.0.113.20:10086jc/");

	/**
	 * 返回码的键名
	 * 返回0表示成功，其他表示失败错误代码见错误代码
	 */
	public static final String RESPONSECODE = "status";

	/**
	 * 请求成功的返回结果
	 */
	public static final String RESPONSE_SUCCESS = "0";

}
