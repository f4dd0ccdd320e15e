/*
 * Builds signed requests to the app's API, sends them asynchronously as GET or POST, and reports
 * results to one RequestCallBack. Callers put parameters, then call a request method with an
 * endpoint path. That method sorts the parameters together with the path, passes them with the app
 * key through Utils.MD5 into a signture value, and sends that with the appid. The JSON reply's
 * status field chooses requestSuccess or requestFailure, and indexCallBack reports start and
 * finish. Each instance holds one parameter set and one pending Future, so a new request cancels
 * any unfinished earlier one.
 */
package com.privodex.daoyou.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welvetec.AbLogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.LoginActivity;
import com.privodex.daoyou.app.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {

	private Context mContext;
	/**
	 * Created lazily by any put or request call and never reset afterwards, so parameters from an
	 * earlier request on the same instance stay in place.
	 */
	private RequestParams mParams;
	private Future<?> mCurFuture;
	
	
	/**
	 * May be null: every notification path checks it and then does nothing, and that includes the
	 * login redirect in requestFailureCallBack.
	 */
	private RequestCallBack callBack;
	
	public HttpRequestUtil(Context context){
		this.mContext = context;
	}
	
	public void setRequestCallBack(RequestCallBack c){
		this.callBack = c;
	}
	
	/*
	 * build params
	 */
	public void put(String key,String value){
		if(mParams == null){
			createRequestParam();
		}
		mParams.put(key, value);
	}
	
	public void put(String key,InputStream value){
		if(mParams == null){
			createRequestParam();
		}
		mParams.put(key, value);
	}
	
	public void put(String key,File file){
		if(mParams == null){
			createRequestParam();
		}
		try {
			mParams.put(key, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On a missing file the user sees a toast and the key is not added, but the request
			// can still be sent without it.
			Toast.makeText(mContext, "读取文件失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void createRequestParam(){
		mParams = new RequestParams();
	}
	
	/**
	 * 如果接口要求有验证 , 处理验证
	 */
	private String sortParams(String cmd){
		List<String> list = new ArrayList<String>();
		StringBuilder sBuilder = new StringBuilder();
		Set<String> keySet =  HttpUtils.urlParams(mParams).keySet();
		for(String s : keySet){
			list.add(s);
		}
		// The endpoint path joins the signed set under the key _URI_, so the signature also
		// depends on which endpoint is called. The list is therefore never empty, which keeps the
		// removal of the last character below valid even with no parameters.
		list.add("_URI_");
		// Natural String order puts uppercase names before _URI_ and lowercase names after it. For
		// a="x y" and b=2 with cmd /api/v1/guide/login, the result is
		// _URI_=%2Fapi%2Fv1%2Fguide%2Flogin&a=x+y&b=2.
		Collections.sort(list);
		for(String s : list){
			sBuilder.append(s);
			sBuilder.append("=");
			if("_URI_".equals(s)){
				sBuilder.append(URLEncoder.encode(cmd));
			}else{
				sBuilder.append(URLEncoder.encode(HttpUtils.urlParams(mParams).get(s)));
			}
			sBuilder.append("&");
		}
		sBuilder.deleteCharAt(sBuilder.length()-1);
		return sBuilder.toString();
	}
	
	/**
	 * http GET协议请求
	 */
	public Future<?> doAsyncRequestGet(String cmd){
		if(mParams == null){
			createRequestParam();
		}
		cancelCurRequest();
		indexCallBack(RequestCallBack.REQUEST_START);
		if(mContext == null){
			return null;
		}
		if(Utils.checkNetwork(mContext)){
			HttpUtils.setUserAgent("Hello I am android os");
			// The app key is appended after the sorted string, and only the resulting value
			// travels. It is computed before appid and signture are put, so this call does not
			// include those two in what it signs.
			String sort = sortParams(cmd) + StringConstants.APPKEY;
			String signInfo = Utils.MD5(sort);
			mParams.put("appid", StringConstants.getAPPID());
			mParams.put("signture", signInfo);
			mCurFuture = HttpUtils.get(StringConstants.getBaseUrl() + cmd, mParams, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					handleSuccess(content);
					indexCallBack(RequestCallBack.REQUEST_FINISH);
				}
				
				protected void handleFailureMessage(Throwable e,String responseBody) {
					onRequestFailure(StringConstants.ERROR_CODE_NET_WORK_ERROR, mContext.getString(R.string.network_error));
					indexCallBack(RequestCallBack.REQUEST_FINISH);
				}
			});
		}else{
			indexCallBack(RequestCallBack.REQUEST_FINISH);
			onRequestFailure(StringConstants.ERROR_CODE_NET_WORK_ERROR, mContext.getString(R.string.network_error));
		}
		return mCurFuture;
	}
	
	/**
	 * http POST 协议请求
	 */
	public Future<?> doAsyncRequestPost(String cmd){
		if(mParams == null){
			createRequestParam();
		}
		cancelCurRequest();
		indexCallBack(RequestCallBack.REQUEST_START);
		if(mContext == null){
			return null;
		}
		if(Utils.checkNetwork(mContext)){
			HttpUtils.setUserAgent("Hello I am android os");

			// Unlike GET, appid and signture travel in the query string, while the parameters
			// themselves go in the POST body.
			String url = StringConstants.getBaseUrl() + cmd + "?appid="+StringConstants.getAPPID()+"&signture="+ Utils.MD5(sortParams(cmd) + StringConstants.APPKEY);
			AbLogUtil.d(url);

			mCurFuture = HttpUtils.post(url, mParams, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					handleSuccess(content);
					indexCallBack(RequestCallBack.REQUEST_FINISH);
				}
				
				protected void handleFailureMessage(Throwable e,String responseBody) {
					onRequestFailure(StringConstants.ERROR_CODE_NET_WORK_ERROR, mContext.getString(R.string.network_error));
					indexCallBack(RequestCallBack.REQUEST_FINISH);
				}
			});
		}else{
			indexCallBack(RequestCallBack.REQUEST_FINISH);
			onRequestFailure(StringConstants.ERROR_CODE_NET_WORK_ERROR, mContext.getString(R.string.network_error));
		}
		return mCurFuture;
	}

	private void handleSuccess(String content){
		JSONObject json = null;
		try {
			// If the body is not valid JSON, a toast is shown and json stays null, so neither the
			// success nor the failure callback fires, only the finish notice.
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "服务器数据错误!", Toast.LENGTH_SHORT).show();
		}
		if(json != null){
			// optInt yields 0 when status is missing or not numeric, so such a body takes the
			// failure path. For example, {"status":0,"message":"x"} gives requestFailure(0, "x"),
			// and a missing message gives an empty string.
			int status = json.optInt("status");
			/*
			 * 1: success
			 * others: false
			 */
			if(status == 1){
				onRequestSuccess(content);
			}else{
				String msg = json.optString("message");
				onRequestFailure(status, msg);
			}
		}
		indexCallBack(RequestCallBack.REQUEST_FINISH);
	}
	
	private void onRequestSuccess(String content){
		requestSuccessCallBack(content);
	}
	
	private void onRequestFailure(int type,String message){
		Utils.log(message);
		requestFailureCallBack(type,message);
	}

	/**
	 * cancel current request
	 */
	public void cancelCurRequest(){
		if(mCurFuture == null || mCurFuture.isCancelled() || mCurFuture.isDone()){
			return;
		}
		mCurFuture.cancel(true);
	}
	
	public interface RequestCallBack{
		/*
		 * the request is start , this network 
		 */
		public static final int REQUEST_START = 0;
		/*
		 * the request is finish , this is network or some handle is finish
		 */
		public static final int REQUEST_FINISH = 1;
		/*
		 * the request success callback method
		 */
		public void requestSuccess(String content);
		
		/*
		 * the request failure callback method
		 */
		public void requestFailure(int type , String message);
		
		/*
		 * the request index info callback method
		 */
		public void indexCallBack(int index);
		
	}
	
	private void indexCallBack(int index){
		if(callBack != null){
			callBack.indexCallBack(index);
		}
	}
	
	private void requestSuccessCallBack(String content){
		if(callBack != null){
			Logger.i(content);
			callBack.requestSuccess(content);
		}
	}
	private void requestFailureCallBack(int type , String message){
		if(callBack != null){
			AbLogUtil.d("failed = " + message);
			callBack.requestFailure(type, message);
			
			/*
			 * 跳转到登陆页面
			 */
			if("用户未登录！".equals(message)){
				// Only when a callback is set and the message equals the exact text compared
				// above, after that callback has run, the stored user data is wiped, all
				// activities are finished and the login screen is opened.
				LoginManager.getInstance(mContext).clearUser();
				AppContext.finishAllActivity();
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
		}
	}
}
