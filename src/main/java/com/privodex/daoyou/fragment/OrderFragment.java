/*
 * Paged order list with pull-to-refresh at both ends. page, total and pullType are shared between
 * the pull callbacks and the request callback. pullType 0 is the first load, which shows a
 * blocking loading dialog. Pull-down (1) resets to page 1 and replaces the list. Pull-up (2) asks
 * for the next page and appends it, unless the loaded count has reached total. Each successful
 * load hands orderList to the adapter and hides MainActivity's order dot. Tapping a row opens its
 * detail screen with the order id.
 */
package com.privodex.daoyou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.adapter.OrderAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.OrderBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.vHello.order.OrderDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase
        .OnRefreshListener2<ListView> {
    private PullToRefreshListView listview;
    private OrderAdapter adapter;

    private View root;
    private List<OrderBean> orderList;
    //页码
    private int page = 1;
    //总数
    private int total;
    //刷新类型，默认是0，1是下拉，2是上拉
    public int pullType = 0;
    /**
     * Ends the refresh spinner for a pull-up that makes no request, since no indexCallBack will
     * end it then.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listview.onRefreshComplete();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the root for this fragment
        root = inflater.inflate(R.layout.fragment_order,null);
        return root;
    }

    @Override
    protected void initView() {
        listview = (PullToRefreshListView)root.findViewById(R.id.listview);
        // BOTH enables pull-down and pull-up, which arrive in onPullDownToRefresh and
        // onPullUpToRefresh.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);
        adapter = new OrderAdapter(getActivity());
        listview.setAdapter(adapter);
        getOrderList();
    }

    public void getOrderList(){

        HttpRequestUtil request = new HttpRequestUtil(getActivity());
        request.put("_token_", AppContext.token);
        request.put("page", ""+page);
        request.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    List<OrderBean> tempList = new Gson().fromJson(jsonObject.getString("data"),new
                            TypeToken<List<OrderBean>>() {}.getType());
                    // The server's total count, which onPullUpToRefresh compares with
                    // orderList.size() to decide whether more pages exist.
                    total = jsonObject.getJSONObject("pages").getInt("total");
                    // pullType is never reset after a request: it stays 2 after a pull-up until a
                    // pull-down sets it to 1. When appending, orderList is non-null because
                    // pull-up refuses to run while it is null.
                    if (pullType != 2){
                        orderList = tempList;
                    }else {
                        orderList.addAll(tempList);
                    }
                    adapter.setData(orderList);
                    adapter.notifyDataSetChanged();
                    // Reaches a static view on MainActivity directly, so that view must be set
                    // before any order load succeeds.
                    MainActivity.iv_order_dot.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(int type, String msg) {
                showToast(msg);
                // A failed next page keeps the rows shown and asks for the same page next time;
                // any other failure empties the adapter.
                if (pullType == 2){
                    page--;
                }else if (null != adapter){
                    adapter.setData(null);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void indexCallBack(int index) {
                if (index == REQUEST_START) {
                    // Only the first load uses the dialog; pulls rely on the list's own spinner,
                    // which is ended below.
                    if (pullType == 0){
                        showLoadDialog("正在加载，请稍候...");
                    }
                }else {
                    if (pullType == 0){
                        closeLoadDialog();
                    }else {
                        listview.onRefreshComplete();
                    }
                }

            }
        });

        request.doAsyncRequestGet(StringConstants.ORDER_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        // Positions are offset by one because the pull-to-refresh list occupies position 0 with
        // its header view.
        intent.putExtra("id",orderList.get(position-1).id);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting to page 1 also discards appended pages when the reply replaces orderList.
        pullType = 1;
        page = 1;
        getOrderList();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With total 25, holding 20 rows fetches the next page, while holding 25 only shows the
        // toast. Before any list has loaded, orderList is null and nothing is requested.
        if (null == orderList || orderList.size() >= total) {
            showToast("没有更多数据了!");
            mHandler.sendEmptyMessage(0);
        } else {
            pullType = 2;
            page++;
            getOrderList();
        }

    }
}
