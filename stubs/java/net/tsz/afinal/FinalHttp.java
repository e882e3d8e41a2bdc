// Stand-in for afinal's FinalHttp: asynchronous GET and form POST requests, carried out by Volley on
// one shared RequestQueue. The callback gets onStart() when the request is made, then on the main thread
// onSuccess(body as String) or onFailure(error, HTTP status or 0, message).
package net.tsz.afinal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

public class FinalHttp {

	private static RequestQueue queue;
	// 连接和读取的超时时间（毫秒）
	private int timeout = 10 * 1000;

	public FinalHttp() {
		synchronized (FinalHttp.class) {
			if (queue == null) {
				queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
				queue.start();
			}
		}
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		String query = encode(params.getUrlParams());
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		send(Request.Method.GET, url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(Request.Method.POST, url, params.getUrlParams(), callBack);
	}

	@SuppressWarnings("unchecked")
	private void send(int method, String url, final Map<String, String> form, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				cb.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				int status = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
				cb.onFailure(error, status, error.getMessage() != null ? error.getMessage() : error.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return form;
			}

			// 响应没有声明字符集时按 JSON 的 UTF-8 解码
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
					return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		// No retries: a failed request goes straight to onFailure, while afinal's FinalHttp
		// retries some failed requests by default.
		request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1));
		request.setShouldCache(false);
		cb.onStart();
		queue.add(request);
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
