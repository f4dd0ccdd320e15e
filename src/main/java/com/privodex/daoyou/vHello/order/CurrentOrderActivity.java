/*
 * Shows the signed-in user's current orders in a pull-to-refresh list and pages them from the
 * server. initView sets up the list and makes the first request. Pulling down resets to page 1,
 * and pulling up asks for the next page while fewer rows are held than the server's total.
 * getOrderList reads the shared fields pullType and page to build the request, then either
 * replaces or appends orderList and hands it to the adapter. Tapping a row opens its detail screen
 * by order id.
 */
package com.privodex.daoyou.vHello.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.attr.dialog.SweetAlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.activity.TitleActivity;
import com.privodex.daoyou.adapter.OrderAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.OrderBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前订单
 *
 */
public class CurrentOrderActivity  extends TitleActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>
{
    private Context context;
    private PullToRefreshListView listview;
    private OrderAdapter adapter;
    private List<OrderBean> orderList;
    /**
     * pullType is set before each request and read in every callback to choose between replacing
     * and appending rows, between the blocking dialog and the list's own indicator, and how a
     * failure is handled.
     */
    public int pullType = 0;//0-进入界面拉取数据 1-下拉刷新数据 2-上拉加载数据
    /**
     * total is the row count the server reports in pages.total; page is the 1-based page number
     * sent with the next request.
     */
    private int total, page = 1;
    /**
     * Ends the list's refresh animation when a pull-up is refused; posting through the handler
     * runs it after onPullUpToRefresh has returned rather than inside it.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {

            listview.onRefreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(View.inflate(this, R.layout.fragment_order, null));
        context = this;
        showTitle("当前订单");
        initView();
        //进入页面调用提示框
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setupDialog();
            }
        }, 500);
    }
    //创建弹出提示
    private void setupDialog() {
        SweetAlertDialog dialog1 = new SweetAlertDialog(context, 2);
        dialog1.show();
        // The click callback is empty, so the choice made in this dialog triggers no action here.
        dialog1.setOnClickeEvent(new SweetAlertDialog.clickEvent()
        {
            public void click(int t) {
            }
        });
    }

    private void initView()
    {
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);

        adapter = new OrderAdapter(this);
        listview.setAdapter(adapter);

        getOrderList();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    public void getOrderList()
    {
        HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);
        httpRequestUtil.put("_token_", AppContext.token);
        httpRequestUtil.put("page", page + "");
        httpRequestUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack()
        {
            @Override
            public void requestSuccess(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // The data array becomes this page's rows, and pages.total becomes the full
                    // count used by onPullUpToRefresh; a missing key throws JSONException, which
                    // is only printed and leaves the list as it was.
                    List<OrderBean> list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<OrderBean>>() {}.getType());
                    total = jsonObject.getJSONObject("pages").getInt("total");

                    // The first load and a pull-down replace the list; only a pull-up appends, so
                    // orderList grows page by page.
                    if (pullType != 2)
                    {
                        orderList = list;
                    } else
                    {
                        orderList.addAll(list);
                    }
                    adapter.setData(orderList);
                    adapter.notifyDataSetChanged();
                    // A successful load hides the order dot held in MainActivity's static view.
                    MainActivity.iv_order_dot.setVisibility(View.GONE);
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(int statusCode, String text)
            {
                showToast(text);
                // A failed next page keeps the rows shown and asks for the same page next time.
                if(pullType == 2)
                    page--;
                else if(adapter != null)
                {
                    adapter.setData(null);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void indexCallBack(int index)
            {
                // REQUEST_START opens a blocking dialog only for the first load, because pulls
                // already show the list's own indicator; any other index ends the request by
                // closing that dialog or stopping the indicator.
                if(index == REQUEST_START)
                {
                    if(pullType == 0)
                        CurrentOrderActivity.this.showLoadDialog("正在加载，请稍候...");
                }else
                {
                    if(pullType == 0)
                        CurrentOrderActivity.this.closeLoadDialog();
                    else
                        listview.onRefreshComplete();
                }
            }
        });
        httpRequestUtil.doAsyncRequestGet(StringConstants.ORDER_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The pull-to-refresh list counts its header row at position 0, so position-1 indexes
        // orderList; the order id travels to OrderDetailActivity as the "id" extra.
        intent.putExtra("id", orderList.get(position-1).id);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // A pull-down restarts paging from page 1 and, as pullType 1, replaces the rows on
        // success.
        pullType = 1;
        page = 1;
        getOrderList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Example: with total 25 and 10 rows held, 10 < 25, so page goes from 1 to 2 and the
        // result is appended; when orderList is null or already holds total rows, no request is
        // sent.
        if(orderList != null && orderList.size() < total)
        {
            pullType = 2;
            page++;
            getOrderList();
        }else
        {
            showToast("没有更多数据了!");
            mHandler.sendEmptyMessage(0);
        }
    }
}
