/*
 * Shows system announcements: on creation it sends a GET to the announcement endpoint, parses the
 * reply's data field into a list of MessageBean and sets a MessageAdapter over it on the ListView.
 * A failure shows the server message as a toast, and a progress dialog covers the request.
 */
package com.privodex.daoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.MessageAdapter;
import com.privodex.daoyou.bean.MessageBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  系统公告界面
 */
public class MessageCenterActivity extends TitleActivity {
	
	private ListView listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_message_center, null));
		initView();
		showTitle("系统公告");
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		getMessageList();
	}
	
	/**
	 * 获取公告信息
	 */
	private void getMessageList() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					List<MessageBean> list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<MessageBean>>(){}.getType());
					// A missing or empty list leaves the ListView without an adapter, so the
					// screen stays blank with no notice.
					if(list == null || list.size()<=0)return;
					listview.setAdapter(new MessageAdapter(MessageCenterActivity.this,list));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void requestFailure(int type, String message) {
				showToast(message);
			}
			@Override
			public void indexCallBack(int index) {
				// REQUEST_START opens the progress dialog; any other index closes it.
				if(index == REQUEST_START){
					showLoadDialog("正在加载，请稍候...");
				}else{
					closeLoadDialog();
				}
			}
		});
		util.doAsyncRequestGet(StringConstants.ANNOUNCE);
	}
}
