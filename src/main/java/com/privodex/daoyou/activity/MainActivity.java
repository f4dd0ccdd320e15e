/*
 * Hosts the guide's five tabs: radio buttons swap one fragment into the content container and set
 * a matching title, and only the calendar tab shows an edit button. It registers the push alias
 * under the stored guide code and listens for two app broadcasts, one that shows a dot on the
 * order tab and one that opens a dialog leading to the order tab. Static fields expose foreground
 * state, the order dot view and calendar year, month and index to other classes. Back press asks
 * for confirmation and then ends every activity and the process.
 */
package com.privodex.daoyou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.attr.dialog.SweetAlertDialog;
import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.fragment.BaseFragment;
import com.privodex.daoyou.fragment.CalendarFragment;
import com.privodex.daoyou.fragment.DepositFragment;
import com.privodex.daoyou.fragment.IncomeFragment;
import com.privodex.daoyou.fragment.InfoFragment;
import com.privodex.daoyou.util.Logger;
import com.privodex.daoyou.util.LoginManager;
import com.privodex.daoyou.vHello.order.MyOrderFragment;
import com.privodex.daoyou.view.CustomDialog;

import java.util.Set;

/**
 *  主界面
 *
 */
public class MainActivity extends TitleActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * True between onResume and onPause, so other code can tell whether this screen is visible.
     */
    public static boolean isForeground = false;
    /**
     * Static so the dot can be reached without a reference to this activity; it holds the view of
     * the most recently created instance.
     */
    public static ImageView iv_order_dot;
    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    /**
     * Actions for the two broadcasts handled by MessageReceiver; KEY_MESSAGE names the string
     * extra carrying the dialog text.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.privodex.daoyou.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_RECEIVED_TIPS = "com.privodex.daoyou.MESSAGE_RECEIVED_TIPS";
    public static final String KEY_MESSAGE = "message";

    private CalendarFragment calendarFragment;//日历
    private MyOrderFragment orderFragment;//订单
    private DepositFragment depositFragment;//保证金
    private IncomeFragment incomeFragment;//收益
    private InfoFragment infoFragment;//我的信息
    /**
     * year, month and index are sent to CalendarActivity when edit is tapped; 1988 and 1 are what
     * these fields hold until something assigns them.
     */
    public static int year = 1988,month = 1,year1 = 1988,month1 = 1,index,index1;//年，月

    /**
     * Tab buttons walked by onCheckedChanged and by the dialog's view action to leave only one
     * checked.
     */
    private int[] ids = {R.id.btn_order,R.id.btn_income,R.id.btn_deposit,R.id.btn_calendar,R.id.btn_information};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the framework from restoring saved fragments, so the order tab is
        // always built fresh below.
        super.onCreate(null);
        addView(getLayoutInflater().inflate(R.layout.activity_main, null));
        initView();
        // The alias is set and the receiver registered on each creation; onDestroy unregisters the
        // receiver.
        setAlias();
        registerMessageReceiver();
        replaceTitle(R.id.btn_order);
        replaceFragment(getOrderFragment());
    }

    private void initView() {
        iv_order_dot = (ImageView) findViewById(R.id.iv_order_dot);
        ((RadioButton)findViewById(R.id.btn_order)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.btn_income)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.btn_deposit)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.btn_calendar)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.btn_information)).setOnCheckedChangeListener(this);
        btnLeft.setVisibility(View.GONE);
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        // The title text is the only sign that the calendar tab is showing; when returning from
        // another screen, such as CalendarActivity opened by edit, the calendar data is reloaded.
        if("我的工作日历".equals(titleView.getText()) && calendarFragment != null){
            calendarFragment.getCalendarData();
        }
        super.onRestart();
    }

    protected void replaceFragment(BaseFragment fragment) {
        replaceFragment(R.id.content_layout, fragment);
    }

    private void replaceFragment(int resId, BaseFragment fragment) {
        // Each switch commits a transaction that replaces whatever fragment is in the container;
        // the cached instances let a tab reuse its fragment.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(resId, fragment);
        t.commit();
    }

    /**
     * An id not listed leaves the title and right button unchanged.
     */
    private void replaceTitle(int id) {
        switch (id){
            case R.id.btn_order://我的订单
                showTitle("我的订单");
                btnRight.setVisibility(View.GONE);
                break;
            case R.id.btn_income://我的收益
                showTitle("我的收益");
                btnRight.setVisibility(View.GONE);
                break;
            case R.id.btn_deposit:
                showTitle("我的保证金");
                btnRight.setVisibility(View.GONE);
                break;
            case R.id.btn_calendar://日历
                showTitle("我的工作日历");
                // Clearing the background lets the right button show plain text; onClick opens the
                // editor only while that text is "编辑".
                btnRight.setBackgroundResource(0);
                btnRight.setText("编辑");
                btnRight.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_information://我的信息
                showTitle("我的信息");
                btnRight.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each getter creates its fragment once and returns the same instance afterwards.
     */
    private BaseFragment getOrderFragment() {
        if (orderFragment == null)orderFragment = new MyOrderFragment();
        return orderFragment;
    }

    private BaseFragment getIncomeFragment() {
        if (incomeFragment == null) {
            incomeFragment = new IncomeFragment();
        }
        return incomeFragment;
    }

    private BaseFragment getDepositFragment() {
        if (depositFragment == null) {
            depositFragment = new DepositFragment();
        }
        return depositFragment;
    }

    private BaseFragment getCalendarFragment() {
        if (calendarFragment == null) {
            calendarFragment = new CalendarFragment();
        }
        return calendarFragment;
    }

    private BaseFragment getInfoFragment() {
        if (infoFragment == null) {
            infoFragment = new InfoFragment();
        }
        return infoFragment;
    }

    //退出APP
    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // The handler ignores the type argument, so whatever type the dialog reports, it ends all
        // activities and then the process.
        SweetAlertDialog dialog = new SweetAlertDialog(this,1);
        dialog.show();
        dialog.setTishiDesc("您确定退出吗？");
        dialog.setOnClickeEvent(new SweetAlertDialog.clickEvent() {
            @Override
            public void click(int type) {
                AppContext.finishAllActivity();
                System.exit(0);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When one button is checked the others are unchecked; only the one that was checked
        // actually changes and re-enters this method with isChecked false, which skips both the
        // loop body and the switch. Tapping income after order therefore causes one extra call
        // that does nothing.
        for(int i = 0;i<ids.length;i++){
            if(ids[i]!= buttonView.getId() && isChecked){
                ((RadioButton)findViewById(ids[i])).setChecked(false);
            }
        }
        if(isChecked){
            switch (buttonView.getId()){
                case R.id.btn_order://我的订单
                    replaceFragment(getOrderFragment());
                    break;
                case R.id.btn_income://我的收益
                    replaceFragment(getIncomeFragment());
                    break;
                case R.id.btn_deposit://我的保证金
                    replaceFragment(getDepositFragment());
                    break;
                case R.id.btn_calendar://日历
                    replaceFragment(getCalendarFragment());
                    break;
                case R.id.btn_information://我的信息
                    replaceFragment(getInfoFragment());
                    break;
            }
            // The title follows the fragment, so both match the newly checked button.
            replaceTitle(buttonView.getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btn_right:
                // The right button carries this text only on the calendar tab, so other tabs never
                // open the editor.
                if("编辑".equals(btnRight.getText().toString())){
                    Intent intent = new Intent(this,CalendarActivity.class);
                    intent.putExtra("year", year);
                    intent.putExtra("month", month);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Inner class, so it can call the activity's dialog method; it is registered in
     * registerMessageReceiver.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A tips broadcast only reveals the dot; nothing in this class hides it again.
            if(MESSAGE_RECEIVED_TIPS.equals(intent.getAction())){
                iv_order_dot.setVisibility(View.VISIBLE);
            }else if(MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
                String message = intent.getStringExtra(KEY_MESSAGE);
                showTipsDialog(message);
            }
        }
    }

    private void showTipsDialog(String msg) {
        // Final so the button listeners can dismiss it.
        final CustomDialog quitDialog = new CustomDialog(this,R.layout.horizontal_btn_dialog,false);
        ((TextView) quitDialog.findViewById(R.id.dialog_title)).setText("提示");
        ((TextView) quitDialog.findViewById(R.id.dialog_msg)).setText(msg);
        Button cancelBtn = (Button) quitDialog.findViewById(R.id.dialog_left_btn);
        Button sureBtn = (Button) quitDialog.findViewById(R.id.dialog_right_btn);
        cancelBtn.setText("取消");
        sureBtn.setText("查看");
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
                // Checking the order tab by hand fires onCheckedChanged, which already swaps
                // fragment and title (a second replace with the same fragment left it without its
                // container).
                for(int i = 0;i<ids.length;i++){
                    if(ids[i]!= R.id.btn_order && ((RadioButton)findViewById(ids[i])).isChecked()){
                        ((RadioButton)findViewById(ids[i])).setChecked(false);
                    }
                }
                ((RadioButton)findViewById(R.id.btn_order)).setChecked(true);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
            }
        });
        quitDialog.show();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver is registered until onDestroy with the highest allowed priority for these
        // two app actions.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(MESSAGE_RECEIVED_TIPS);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * 注册JPush Alias
     */
    private void setAlias() {
        //uid即"id"
        JPushInterface.setAlias(this, LoginManager.getInstance(this).getGuideCode(), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                //code=0，表示设置成功
                if (code != 0) {
                    // A non-zero result is only logged; nothing here retries.
                    Logger.d("JPush", "JPush注册Alias失败:" + code);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
