/*
 * Sends HTTP requests through one shared xUtils HttpUtils client and reports each outcome to the
 * caller's Handler as a Message code. getInstance must run first, since it creates both the
 * singleton and the client with a 15-second socket timeout. Each send method checks the network,
 * logs the parameters, obtains one Message and fills it from the callback. POST and GET inspect
 * the JSON status field, while picture upload treats any response body as success and broadcasts
 * its progress. With no network a Toast is shown and the Handler receives nothing.
 */
package com.lorvirel.wu.chongyin.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvirel.wu.chongyin.util.AppUtil;
import com.lorvirel.wu.chongyin.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReceiver {

	private static final String TAG = "HttpRequestUtils";
	private static HttpReceiver httpReceiver = null;
	private static HttpUtils http = null;
	/**
	 * Message.what codes sent to handlers: success carries the raw response text, fail carries a
	 * description, and error follows a transport failure or a body that cannot be parsed.
	 */
	public static final int UNLOAD_SUCCESS = 100001;
	public static final int UNLOAD_ERROR = 100000;
	public static final int UNLOAD_FAIL = 100002;
	public static final int UPLOADING = 100003;
	/**
	 * Action of the progress broadcast sent during picture uploads; receivers read the long extras
	 * total and current.
	 */
	public static final String ACTION_UPLOADING = "com.lorvirel.wu.chongyin.UPLOADING";

	private HttpReceiver() {

	}

	/**
	 * Two separate double-checked blocks create the instance and the client; the client is static,
	 * so every caller shares its timeout setting.
	 */
	public static HttpReceiver getInstance() {
		if (httpReceiver == null) {
			synchronized (HttpReceiver.class) {
				if (httpReceiver == null) {
					httpReceiver = new HttpReceiver();
				}
			}
		}
		if (http == null) {
			synchronized (HttpReceiver.class) {
				if (http == null) {
					http = new HttpUtils();
					http.configSoTimeout(15000);
				}
			}
		}
		return httpReceiver;
	}

	/**
	 * http post请求，结果通过handler返回
	 * 
	 * @param params
	 *            请求参数
	 */
	public void sendPostRequest(RequestParams params,String method, Handler handler,
			Context context) {
		// Only the Handler is required here, and a missing one throws at once; params may be null
		// for POST, unlike GET and upload.
		if (handler == null) {
			throw new IllegalArgumentException("参数不完整");
		}
		// 验证网络连接是否存在
		boolean netWorkState = AppUtil.checkNetWork(context);
		if (!netWorkState) {
			Toast.makeText(context, "无网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			if (params != null) {
				LogUtil.Log.i(TAG, LogUtil.getRequestString(params));
			}
			// Each request has its own Message, which whichever callback fires fills and sends
			// once.
			final Message message = Message.obtain();
			LogUtil.Log.i(TAG, HttpUrl.HOST + method);
			// The full URL is HOST plus the relative path, for example HOST + HttpUrl.LOGIN.
			http.send(HttpRequest.HttpMethod.POST, HttpUrl.HOST + method,
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// 解析返回码
							String results = responseInfo.result;
							LogUtil.Log.i(TAG, results);
							try {
								JSONObject obj = new JSONObject(
										results);
								// The status is compared as a string against "0". A body that is
								// not JSON or has no status field throws JSONException and becomes
								// UNLOAD_ERROR with no obj.
								String responseCode = obj.getString(
										HttpUrl.RESPONSECODE);
								// 验证应用返回码是否成功
								if (responseCode
										.equals(HttpUrl.RESPONSE_SUCCESS)) {
									message.what = UNLOAD_SUCCESS;
									message.obj = results;
									handler.sendMessage(message);
								} else {
									message.what = UNLOAD_FAIL;
									// Unlike GET, the failure message carries the whole response
									// JSON, so the handler decides what to show.
									message.obj = obj.toString();
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								message.what = UNLOAD_ERROR;
								handler.sendMessage(message);
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							LogUtil.Log.i(TAG,
									error.getMessage());
							message.what = UNLOAD_ERROR;
							message.obj = msg;
							handler.sendMessage(message);
						}
					});
		}
	}

	/**
	 * http get请求
	 */
	public void sendGetRequest(RequestParams params, Handler handler,
			Context context) {
		if (handler == null || params == null) {
			throw new IllegalArgumentException("参数不完整");
		}
		boolean netWorkState = AppUtil.checkNetWork(context);
		if (!netWorkState) {
			Toast.makeText(context, "无网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			LogUtil.Log.i(TAG, LogUtil.getRequestString(params));
			final Message message = Message.obtain();
			// GET is sent to HOST itself with no path appended, so the request has no endpoint
			// path of its own.
			http.send(HttpRequest.HttpMethod.GET, HttpUrl.HOST, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// 解析返回码
							String results = responseInfo.result;
							LogUtil.Log.i(TAG, results);
							try {
								JSONObject obj = new JSONObject(
										results);
								String responseCode = obj.getString(
										HttpUrl.RESPONSECODE);
								if (responseCode
										.equals(HttpUrl.RESPONSE_SUCCESS)) {
									message.what = UNLOAD_SUCCESS;
									message.obj = results;
									handler.sendMessage(message);
								} else {
									// Turns the status into readable text: a body with status
									// "1001" gives parseInt 1001 and the account-or-password
									// message, while an unlisted code gives the generic
									// unknown-error text.
									String erroeMessage = HttpRequestUtil
											.parserErrorResponseCode(Integer
													.parseInt(responseCode));
									message.what = UNLOAD_FAIL;
									message.obj = erroeMessage;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								message.what = UNLOAD_ERROR;
								handler.sendMessage(message);
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							LogUtil.Log.e(TAG,
									error.getMessage());
							// No obj is set here, so handlers cannot assume message.obj is a
							// String on UNLOAD_ERROR.
							message.what = UNLOAD_ERROR;
							handler.sendMessage(message);
						}
					});
		}
	}

	/**
	 * 上传图片
	 */
	public void uploadRequestForPic(RequestParams params, Handler handler,
			final Context context) {
		if (handler == null || params == null) {
			throw new IllegalArgumentException("参数不完整");
		}
		boolean netWorkState = AppUtil.checkNetWork(context);
		if (!netWorkState) {
			Toast.makeText(context, "无网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			LogUtil.Log.i(TAG, LogUtil.getRequestString(params));
			final Message message = Message.obtain();
			// Uploads go to a separate host with no status check, so any body the server returns
			// is passed on as UNLOAD_SUCCESS.
			http.send(HttpRequest.HttpMethod.POST, HttpUrl.UPLOAD_PIC_HOST,
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String results = responseInfo.result;
							LogUtil.Log.i(TAG, results);
							message.what = UNLOAD_SUCCESS;
							message.obj = results;
							handler.sendMessage(message);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							Intent intent = new Intent(ACTION_UPLOADING);
							// Limiting the broadcast to this app's package means only components
							// of this app receive the progress intents.
							intent.setPackage(context.getPackageName());
							intent.putExtra("total", total);
							intent.putExtra("current", current);
							context.sendBroadcast(intent);
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							LogUtil.Log.e(TAG,
									error.getMessage());
							System.out.println("error = "
									+ error.getExceptionCode() + ",msg = "
									+ msg);
							message.what = UNLOAD_ERROR;
							handler.sendMessage(message);
						}
					});
		}
	}
}
