/*
 * Builds xUtils RequestParams form bodies, one static factory per server call and no shared state.
 * Callers hand the result to HttpReceiver or CommonCommand together with the matching HttpUrl
 * path. parserErrorResponseCode works in the other direction: it turns a non-zero status from a
 * GET response into user-facing text.
 */
package com.lorvirel.wu.chongyin.net;

import com.lorvirel.wu.chongyin.bean.Order;
import com.lorvirel.wu.chongyin.ui.main.OrderPublishActivity;
import com.lorvirel.wu.chongyin.util.GsonUtils;
import com.lidroid.xutils.http.RequestParams;

/**
 * 生成请求参数
 * 
 */
public class HttpRequestUtil {
	/**
	 * 获取一般请求
	 * 
	 * @param recMsgId
	 *            业务编码
	 * @param reqMsgBody
	 *            请求数据
	 */
	public static RequestParams getBasicRequestData(String recMsgId, String reqMsgBody) {
		// Generic envelope: the service code goes in serCode and the payload in dataMsg.
		RequestParams params = new RequestParams();
		params.addBodyParameter("serCode", recMsgId);
		params.addBodyParameter("dataMsg", reqMsgBody);
		return params;
	}

	/**
	 * 提交订单
	 */
	public static RequestParams getSubmiteRequestData(Order order) {
		RequestParams params = new RequestParams();
		// The contact phone is sent twice, as cellphone and as phone, both taken from the order's
		// message.
		params.addBodyParameter("cellphone", order.getMessage().getPhone());
		params.addBodyParameter("name", order.getMessage().getName());
		params.addBodyParameter("phone", order.getMessage().getPhone());
		params.addBodyParameter("address", order.getMessage().getAddress());
		params.addBodyParameter("size", order.getSelect());
		// Booleans are encoded as "1" or "0", and paystatus is always "0" in this body.
		params.addBodyParameter("plastic", order.isGuosu() ? "1" : "0");
		params.addBodyParameter("speedup", order.isQulik() ? "1" : "0");
		params.addBodyParameter("price", "" + order.getMoney());
		// totalno and vantages carry the same count, computed by OrderPublishActivity.getImageNum
		// from the order's images.
		params.addBodyParameter("totalno", "" + OrderPublishActivity.getImageNum(order.getImages()));
		params.addBodyParameter("totalprice", order.getTotalMoney());
		params.addBodyParameter("vantages", "" + OrderPublishActivity.getImageNum(order.getImages()));
		params.addBodyParameter("delivery", order.getYunsong());
		params.addBodyParameter("payment", order.getPayment());
		params.addBodyParameter("paystatus", "0");
		params.addBodyParameter("sex", order.getMessage().getSex());
		// The image list is serialized to one JSON string with the shared Gson instance and sent
		// as a single form field.
		params.addBodyParameter("photos", GsonUtils.getInstance().getGson().toJson(order.getImages()));
		// 相册类型的订单需要附带模板编号
		if (order.isAlbumType()) {
			// Non-album orders omit the albumno field entirely.
			params.addBodyParameter("albumno", order.getAlbumTemplate());
		}
		System.out.println(params.toString());
		return params;
	}

	public static RequestParams getOrdeRRequestData(String orderno) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderno", orderno);
		System.out.println(params.toString());
		return params;
	}

	public static RequestParams getOrderSallRequestData(String cellphone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("cellphone", cellphone);
		return params;
	}

	/**
	 * Identified only by order number, giving the same body shape as getOrdeRRequestData.
	 */
	public static RequestParams getAlipayRequestData(String orderno) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderno", orderno);
		return params;
	}

	/**
	 * Sends the external openid and its type string exactly as given.
	 */
	public static RequestParams thirdLogin(String openId, String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("openid", openId);
		params.addBodyParameter("type", type);
		return params;
	}

	/**
	 * The user token travels under the short key tk.
	 */
	public static RequestParams getPersonInfo(String userToken) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tk", userToken);
		return params;
	}

	/**
	 * Only phone and birthday are sent; no other profile field is part of this body.
	 */
	public static RequestParams updateUserInfo(String phone, String birthday) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("birthday", birthday);
		return params;
	}

	/**
	 * 获取注册验证码请求
	 * 
	 * @param username
	 *            用户手机号码
	 */
	public static RequestParams registerVeriCode(String username) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		return params;
	}

	/**
	 * 获取忘记密码验证码请求
	 * 
	 * @param username
	 *            用户手机号码
	 */
	public static RequestParams forgetVeryCode(String username) {
		// Produces a body identical to the one registerVeriCode builds.
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		return params;
	}

	/**
	 * 注册
	 */
	public static RequestParams register(String username, String password,
			String code) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		// The password goes into the form body exactly as the caller passes it, with no
		// transformation here.
		params.addBodyParameter("password", password);
		params.addBodyParameter("code", code);
		return params;
	}

	/**
	 * Uses the same username and password keys as register, without the code field.
	 */
	public static RequestParams login(String username, String pwd) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", pwd);
		return params;
	}
	public static RequestParams noParamsRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter();
		return params;
	}
	/**
	 * 解析响应码 @return 返回错误提示信息.
	 * 
	 * @param code
	 *            错误码
	 */
	public static String parserErrorResponseCode(int code) {
		// Maps a numeric status to text. Codes 1 to 8 cover protocol and session problems, larger
		// listed codes cover account, card, upload and other business errors, and any unlisted
		// code, including 0, gives the default unknown-error text with a trailing tab. Example:
		// 3002 returns the account-already-registered message.
		String errorMsg = null;
		switch (code) {
		case 1:
			errorMsg = "JSON格式错误";
			break;
		case 2:
			errorMsg = "未知的业务编码";
			break;
		case 3:
			errorMsg = "服务器繁忙";
			break;
		case 4:
			errorMsg = "失败，其他未知错误";
			break;
		case 5:
			errorMsg = "验证码错误或已失效";
			break;
		case 6:
			errorMsg = "登录超时或者未登录";
			break;
		case 7:
			errorMsg = "请求参数错误";
			break;
		case 8:
			errorMsg = "签名信息错误";
			break;
		case 1001:
			errorMsg = "账号或密码错误";
			break;
		case 2001:
			errorMsg = "错误的手机号码";
			break;
		case 3001:
			errorMsg = "登录密码格式错误";
			break;
		case 3002:
			errorMsg = "账号已经注册";
			break;
		case 4001:
			errorMsg = "查询密码错误";
			break;
		case 4002:
			errorMsg = "账号或年卡信息不存在";
			break;
		case 5001:
			errorMsg = "账号不存在";
			break;
		case 8001:
			errorMsg = "年卡不存在";
			break;
		case 8002:
			errorMsg = "已绑定过年卡，不能重复绑定或者绑定多张年卡";
			break;
		case 8003:
			errorMsg = "该卡已经被其他用户绑定了，如有疑问请联系客服";
			break;
		case 9001:
			errorMsg = "身份信息错误";
			break;
		case 9002:
			errorMsg = "该身份信息已经存在年卡";
			break;
		case 10001:
			errorMsg = "图片上传失败";
			break;
		case 21001:
			errorMsg = "景区不存在";
			break;
		case 23001:
			errorMsg = "景点不存在";
			break;
		case 26001:
			errorMsg = "今天你已经赞了哦，明天再来赞吧";
			break;
		case 29001:
			errorMsg = "今天旅游保障险已经购买";
			break;
		case 35001:
			errorMsg = "无权删除该晒图";
			break;
		case 9900401:
			errorMsg = "姓名必须输入";
			break;
		case 9900402:
			errorMsg = "身份证必须输入";
			break;
		case 9900403:
			errorMsg = "身份证格式不正确";
			break;
		case 9900404:
			errorMsg = "年卡卡号必须输入";
			break;
		case 9900405:
			errorMsg = "用户不存在";
			break;
		case 9900406:
			errorMsg = "存在多条用户，请联系管理员";
			break;
		case 9900407:
			errorMsg = "卡没有注册";
			break;
		case 9900408:
			errorMsg = "卡存在多次注册，请联系管理员";
			break;
		case 9900409:
			errorMsg = "卡属性不存在";
			break;
		case 9900410:
			errorMsg = "卡存在多条属性记录，请联系管理员";
			break;
		case 9900411:
			errorMsg = "园林卡人员不存在";
			break;
		case 9900412:
			errorMsg = "园林卡人员存在多个，请联系管理员";
			break;
		default:
			errorMsg = "未知错误\t";
		}
		return errorMsg;
	}
}
