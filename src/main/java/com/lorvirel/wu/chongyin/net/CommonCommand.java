/*
 * Bundles request parameters, an endpoint path, a result Handler and a Context, and forwards them
 * unchanged to the shared HttpReceiver on each Command call. Results arrive later as Messages on
 * the Handler.
 */
package com.lorvirel.wu.chongyin.net;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;

public class CommonCommand implements Command {

	private RequestParams params;
	private Handler handler;
	private Context context;
	private String method;
	private HttpReceiver httpReceiver;
	public CommonCommand(RequestParams params, String method, Handler handler,
			Context context) {
		this.params = params;
		this.handler = handler;
		this.context = context;
		this.method = method;
		httpReceiver = HttpReceiver.getInstance();
	}
	@Override
	public void executePost() {
		httpReceiver.sendPostRequest(params,method, handler, context);
	}

	@Override
	public void executeGet() {
		// Uses only params, handler and context; the stored method path plays no part, because GET
		// requests go to the bare host.
		httpReceiver.sendGetRequest(params, handler, context);
	}

	@Override
	public void upload() {
		httpReceiver.uploadRequestForPic(params, handler, context);
	}
}
