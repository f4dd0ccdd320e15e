/*
 * Loads the guide's wallet and deposit bills with the stored token and parses the data object with
 * Gson into an IncomeBean. It then shows the local deposit with its currency symbol and a list of
 * bills. A warning view appears when that deposit is below AppContext.deposit_min_limit. A no-data
 * view appears instead when there are no bills.
 */
package com.privodex.daoyou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.DepositAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.IncomeBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositFragment extends BaseFragment {

	private View root, header;
	private TextView tv_deposit, tv_buzu, tv_no_data;
	private ListView listview;
	private IncomeBean incomeBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_deposit, null);
		return root;
	}

	@Override
	protected void initView() {
		tv_deposit = (TextView) root.findViewById(R.id.tv_deposit);
		tv_buzu = (TextView) root.findViewById(R.id.tv_buzu);
		tv_no_data = (TextView) root.findViewById(R.id.tv_no_data);
		listview = (ListView) root.findViewById(R.id.listview);
		getDepositData();
	}

	private void initData() {
		if (incomeBean.wallet != null) {
			tv_deposit.setText(incomeBean.wallet.currency_symbol + incomeBean.wallet.getLocalDeposit());
			// The two-decimal string is parsed back to a double, e.g. a deposit of "80.00" against
			// a limit of "100" shows the warning; nothing here hides it again.
			if (Double.parseDouble(incomeBean.wallet.getLocalDeposit()) < Double.parseDouble(AppContext.deposit_min_limit)) {
				tv_buzu.setVisibility(View.VISIBLE);
			}
		}
		if (incomeBean.bill != null && incomeBean.bill.size() > 0) {
			// The header is inflated once and kept, and it is added before setAdapter, which older
			// Android versions require.
			if (header == null) {
				header = View.inflate(getActivity(), R.layout.header_deposit, null);
			}
			listview.addHeaderView(header);
			listview.setAdapter(new DepositAdapter(getActivity(), incomeBean));
		} else {
			tv_no_data.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 押金
	 */
	public void getDepositData() {
		HttpRequestUtil util = new HttpRequestUtil(getActivity());
		util.put("_token_", AppContext.token);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String t) {

				try {
					JSONObject jsonObject = new JSONObject(t);
					// optString yields "" when data is missing; Gson returns null for empty input,
					// so initData is then skipped.
					incomeBean = new Gson().fromJson(jsonObject.optString("data"), IncomeBean.class);
					if (incomeBean != null) {
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int code, String message) {
				showToast(message);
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
		util.doAsyncRequestGet(StringConstants.DEPOSIT);
	}
}
