package com.loopj.android.http;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * One shared AsyncHttpClient for the app. get and post build the request as AsyncHttpClient does
 * (GET with the query string, POST with RequestParams' form or multipart body) but submit it here,
 * so the caller gets the request's Future to cancel. It sits in this package to reach
 * AsyncHttpRequest and RequestParams.urlParams.
 */
public class HttpUtils {

	/**
	 * One client for the whole app: its HttpClient and HttpContext are passed to every request
	 * built here, so setUserAgent changes the agent of every later get and post.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	// Daemon threads, so a pending request never keeps the process alive.
	private static ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// Every pool thread has the same name, so log lines do not tell requests apart.
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	public static void setUserAgent(String userAgent) {
		client.setUserAgent(userAgent);
	}

	public static Future<?> get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The params travel only in the URL; a GET gets no body.
		return sendRequest(new HttpGet(AsyncHttpClient.getUrlWithQueryString(url, params)), responseHandler);
	}

	public static Future<?> post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpPost request = new HttpPost(url);
		// Without params the POST goes out with no body at all.
		if (params != null) {
			request.setEntity(params.getEntity());
		}
		return sendRequest(request, responseHandler);
	}

	private static Future<?> sendRequest(HttpUriRequest request, AsyncHttpResponseHandler responseHandler) {
		// The request runs on this pool, not the client's own; the cached pool starts a thread
		// whenever none is idle, so there is no limit on requests running at once.
		return threadPool.submit(new AsyncHttpRequest((AbstractHttpClient) client.getHttpClient(), client.getHttpContext(), request, responseHandler));
	}

	/**
	 * AsyncHttpClient.cancelRequests(context, true): cancels the requests started for that context.
	 * get and post take no context, so as with AsyncHttpClient's context-less calls their requests
	 * run on; callers cancel those through the returned Future.
	 */
	public static void cancelRequest(Context context) {
		client.cancelRequests(context, true);
	}

	/**
	 * The string parameters of params (protected in RequestParams).
	 */
	public static Map<String, String> urlParams(RequestParams params) {
		// Returns the field itself, so changes to the map change params; null params throws.
		return params.urlParams;
	}
}
