/*
 * Shows a server-supplied page whose source depends on the "title" extra. The title picks one of
 * five endpoints for a GET request, and the response's "data" field is parsed into a ConfigBean.
 * For the order-process title, the bean's value is opened as a URL with JavaScript enabled. For
 * the other titles it is rendered as inline HTML. The request's start and end events open and
 * close the loading dialog.
 */
package com.privodex.daoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvetec.AbLogUtil;
import com.privodex.daoyou.R;
import com.privodex.daoyou.bean.ConfigBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description (关于Activity)
 * 
 */
public class AboutActivity extends TitleActivity {
	
	private ImageView iv_icon;
	private TextView tv_content;
	private WebView webview;

	private String title;//页面标题,决定请求哪一项配置
	private ConfigBean configBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_about, null));
		// A missing extra leaves the title null. No branch in getConfig then matches, so no
		// request is sent and the web view stays hidden.
		title = getIntent().getStringExtra("title");
		showTitle(title);
		initView();
	}

	private void initView() {
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_content = (TextView) findViewById(R.id.tv_content);
		webview = (WebView) findViewById(R.id.webview);
		// The icon appears only for the about-us title. Every other title keeps the layout's
		// default visibility.
		if("关于飞屋环游".equals(title)){
			iv_icon.setVisibility(View.VISIBLE);
		}
		getConfig();
	}
	
	private void getConfig() {
		HttpRequestUtil httpUtil = new HttpRequestUtil(this);
		httpUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				AbLogUtil.d(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					configBean = new Gson().fromJson(jsonObject.optString("data"),
							ConfigBean.class);
					// Parsing can yield no bean, for example when "data" is absent. The page is
					// then left untouched.
					if (configBean != null) {
						if("订单操作流程".equals(title)){
							// A colour of 0 is fully transparent, so the layout's background shows
							// through the page.
							webview.setBackgroundColor(0);
							WebSettings wSet = webview.getSettings();  
							wSet.setJavaScriptCanOpenWindowsAutomatically(true);  
							wSet.setJavaScriptEnabled(true);
							// In this branch the value is treated as a URL. In the else branch the
							// same field is HTML markup.
							webview.loadUrl(configBean.value);
							// The link is loaded here, in this web view rather than an external
							// browser, and true keeps the web view from loading it a second time.
							webview.setWebViewClient(new WebViewClient(){
								@Override
								public boolean shouldOverrideUrlLoading(WebView view,
										String url) {
									view.loadUrl(url);
									return true;
								}
							});
							webview.setVisibility(View.VISIBLE);
						}else{
							// The base URL is null, so the markup is rendered as-is, with no
							// origin for resolving relative links.
							webview.loadDataWithBaseURL(null, configBean.value,
									"text/html", "utf-8", null);
							webview.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void requestFailure(int type, String msg) {
				showToast(msg);
			}
			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					showLoadDialog("正在加载，请稍候...");
				} else {
					closeLoadDialog();
				}
			}
		});

		// Only these five titles send a request.
		if("关于飞屋环游".equals(title)){
			httpUtil.doAsyncRequestGet(StringConstants.ABOUT_US);
		}else if("忘记密码".equals(title)){
			httpUtil.doAsyncRequestGet(StringConstants.FORGET_PSW);
		}else if("加入我们".equals(title)){
			httpUtil.doAsyncRequestGet(StringConstants.CONTACT_US);
		}else if("环游助手收益规则".equals(title)){
			httpUtil.doAsyncRequestGet(StringConstants.ABOUT_INCOME);
		}else if("订单操作流程".equals(title)){
			httpUtil.doAsyncRequestGet(StringConstants.USERSETTING);
		}
	}
}
