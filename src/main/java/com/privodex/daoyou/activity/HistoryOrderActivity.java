/*
 * Paged list of past orders with pull-down and pull-up refresh. One request path serves all three
 * triggers. pullType decides whether the loading dialog or the list's refresh indicator is shown,
 * and whether results replace or extend orderList. page is the one-based page sent with the token.
 * It is bumped for pull-up and rolled back on failure. total, from the response's "pages.total",
 * stops further pull-ups once every order is loaded.
 */
package com.privodex.daoyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvetec.AbLogUtil;
import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.HistoryOrderAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.OrderBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description (历史订单Activity)
 * 
 */
public class HistoryOrderActivity extends TitleActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private PullToRefreshListView listview;
	private HistoryOrderAdapter adapter;
	private List<OrderBean> orderList;
	
	private int pullType = 0;//0:打开页面;1:下拉刷新;2:上拉刷新
	/**
	 * One-based page number sent as the "page" parameter.
	 */
	private int page = 1;
	/**
	 * Count of all orders on the server, refreshed from every successful response.
	 */
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_history_order, null));
		initView();
		showTitle("历史订单");
	}
	
	private void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		adapter = new HistoryOrderAdapter(this);
		listview.setAdapter(adapter);
		getOrderList();
	}
	
	private void getOrderList() {
		HttpRequestUtil httpUtil = new HttpRequestUtil(this);
		httpUtil.put("_token_", AppContext.token);
		httpUtil.put("page", ""+page);
		httpUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				try {
					AbLogUtil.d(response);
					JSONObject jsonObject = new JSONObject(response);
					List<OrderBean> list = new Gson().fromJson(
							jsonObject.getString("data"),new TypeToken<List<OrderBean>>(){}.getType());
					total = jsonObject.getJSONObject("pages").getInt("total");
					// Opening and pull-down replace the list, while pull-up appends. With 10 per
					// page and a total of 25: page 1 gives 10, page 2 gives 20, page 3 gives 25,
					// and the next pull-up stops.
					if (pullType != 2) {
						orderList = list;
					} else {
						orderList.addAll(list);
					}
					adapter.setData(orderList);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void requestFailure(int type, String msg) {
				showToast(msg);
				// Undoing the increment makes the next pull-up ask for the same page again. Page 1
				// is never decremented.
				if (page>1) {
					page--;
				}
			}
			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					if (pullType == 0) {
						showLoadDialog("正在加载，请稍候...");
					}
				} else {
					if (pullType == 0) {
						closeLoadDialog();
					} else {
						// Pull requests show no dialog, so only the pull indicator is stopped.
						listview.onRefreshComplete();
					}
				}
			}
		});
		httpUtil.doAsyncRequestGet(StringConstants.HISTORY);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullType = 1;
		page = 1;
		getOrderList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// orderList is null until the first success, so pulling up before then only shows the
		// no-more message.
		if (orderList!=null &&orderList.size()<total) {
			pullType = 2;
			page ++ ;
			getOrderList();
		} else {
			showToast("没有更多数据了!");
			// The indicator reset is deferred to a later message on the main loop rather than made
			// inside the pull callback.
			mHandler.sendEmptyMessage(0);
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listview.onRefreshComplete();
		}
	};
}
