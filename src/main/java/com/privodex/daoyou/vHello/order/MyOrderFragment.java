/*
 * Shows a menu of four items. The first fetches a configuration URL from the server and opens it
 * with whichever app handles it; the other three open the current-order, history-order and
 * place-order screens. onCreateView keeps the inflated root so initView can find the items and
 * register this fragment as their click listener.
 */
package com.privodex.daoyou.vHello.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvetec.AbLogUtil;
import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.HistoryOrderActivity;
import com.privodex.daoyou.activity.PlaceOrderActivity;
import com.privodex.daoyou.bean.ConfigBean;
import com.privodex.daoyou.fragment.BaseFragment;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment implements View.OnClickListener
{
	private View root;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initView looks the items up in root, so it needs this method to have set root first.
		root = inflater.inflate(R.layout.order_fragment, null);
		return root;
	}
	
	@Override
	protected void initView()
	{
		TextView item1 = (TextView) root.findViewById(R.id.item1);
		item1.setOnClickListener(this);
		TextView item2 = (TextView) root.findViewById(R.id.item2);
		item2.setOnClickListener(this);
		TextView item3 = (TextView) root.findViewById(R.id.item3);
		item3.setOnClickListener(this);
		TextView item4 = (TextView) root.findViewById(R.id.item4);
		item4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// item1 does not use this Intent; it starts a request whose callback builds and starts its
		// own.
		Intent intent = new Intent();
		switch (v.getId())
		{
    		case R.id.item1:
    			userSetting();
    			break;
    		case R.id.item2:
    			intent.setClass(getActivity(), CurrentOrderActivity.class);
    			startActivity(intent);
    			break;
    		case R.id.item3:
    			intent.setClass(getActivity(), HistoryOrderActivity.class);
    			startActivity(intent);
    			break;
    		case R.id.item4:
    			intent.setClass(getActivity(), PlaceOrderActivity.class);
    			startActivity(intent);
    			break;
		}
	}
	
	//用户设置
	private void userSetting()
	{
		getConfig();
	}
	
	private void getConfig()
	{
		HttpRequestUtil httpRequestUtil = new HttpRequestUtil(getActivity());
		httpRequestUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack()
		{
			@Override
			public void requestSuccess(String result)
			{
				AbLogUtil.d(result);
				try
				{
					JSONObject json = new JSONObject(result);
					// optString gives an empty string when data is absent, Gson turns that into
					// null, and the check below then skips the launch; otherwise config.value is
					// parsed as a URI and opened with ACTION_VIEW.
					ConfigBean config = new Gson().fromJson(json.optString("data"), ConfigBean.class);
					if(config != null)
					{
				        Uri uri = Uri.parse(config.value);   
				        Intent it = new Intent(Intent.ACTION_VIEW, uri);   
				        startActivity(it);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int statusCode, String text)
			{
				showToast(text);
			}

			@Override
			public void indexCallBack(int index)
			{
				// The loading dialog shows while the request runs and closes on any other callback
				// index.
				if(index == REQUEST_START)
					showLoadDialog("正在加载，请稍候...");
				else
					closeLoadDialog();
			}
		});
		httpRequestUtil.doAsyncRequestGet(StringConstants.USERSETTING);
	}
}
