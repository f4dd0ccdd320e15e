/*
 * Profile and settings screen whose seven clickable rows open other activities, start a version
 * check or log out. The version check sends the app version and "ANDROID" to the version endpoint.
 * When the reply carries a "data" object, it shows an update dialog whose buttons behave according
 * to update_must. Declining an optional update sets the global AppContext.needUpdate flag and
 * shows a red dot. initView also shows that dot when the flag is already set, so the dot returns
 * after the view is recreated.
 */
package com.privodex.daoyou.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.AboutActivity;
import com.privodex.daoyou.activity.ChangePswActivity;
import com.privodex.daoyou.activity.LoginActivity;
import com.privodex.daoyou.activity.MessageCenterActivity;
import com.privodex.daoyou.activity.PersonalInfoActivity;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.LoginManager;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.util.Utils;
import com.privodex.daoyou.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends BaseFragment implements View.OnClickListener {
    private View root;
    /**
     * Hidden until an update is known to be pending, either from AppContext.needUpdate at setup or
     * from declining an optional update.
     */
    private ImageView iv_red_dot;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the root for this fragment
        root = inflater.inflate(R.layout.fragment_info,null);
        return root;
    }

    @Override
    protected void initView() {
        iv_red_dot = (ImageView)root. findViewById(R.id.iv_red_dot);
        root.findViewById(R.id.layout_personal_info).setOnClickListener(this);
        root.findViewById(R.id.layout_message_center).setOnClickListener(this);
        root.findViewById(R.id.layout_change_psw).setOnClickListener(this);
        root.findViewById(R.id.layout_about).setOnClickListener(this);
        root.findViewById(R.id.layout_update).setOnClickListener(this);
        root.findViewById(R.id.layout_income_rule).setOnClickListener(this);
        root.findViewById(R.id.tv_logout).setOnClickListener(this);


        // Nothing here hides the dot again; it is only ever made visible.
        if (AppContext.needUpdate){
            iv_red_dot.setVisibility(View.VISIBLE);
        }

    }

    private void checkVersion(){
        HttpRequestUtil httpRequest = new HttpRequestUtil(getActivity());
        // The version from Utils.getVersion is sent as a string by concatenating it with "".
        httpRequest.put("number", ""+ Utils.getVersion(getActivity()));
        httpRequest.put("system","ANDROID");
        httpRequest.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
            @Override
            public void requestSuccess(String result) {
                try {
                    // getJSONObject throws a JSONException when "data" is missing or not an
                    // object, so such a reply shows no dialog.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    // optString yields "" for a missing key, so an absent update_must counts as an
                    // optional update.
                    String msg = jsonObject.optString("content");
                    String url = jsonObject.optString("update_url");
                    String update_must = jsonObject.optString("update_must");
                    showTipsDialog(msg,url,update_must);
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
                    // The loading dialog stays up for the whole check and closes on any index
                    // other than REQUEST_START.
                    showLoadDialog("正在检查更新，请稍候...");
                }else {
                    closeLoadDialog();
                }

            }
        });

        httpRequest.doAsyncRequestGet(StringConstants.VERSION);
    }

    /**
     * update_must of exactly "1" makes the update forced; any other value, including "", makes it
     * optional.
     */
    private void showTipsDialog(String msg,final String url,final String update_must){
        final CustomDialog quitDialog = new CustomDialog(getActivity(), R.layout.horizontal_btn_dialog, false);
        ((TextView) quitDialog.findViewById(R.id.dialog_title)).setText("发现新版本");
        ((TextView) quitDialog.findViewById(R.id.dialog_msg)).setText(msg);
        Button cancelBtn = (Button) quitDialog.findViewById(R.id.dialog_left_btn);
        Button sureBtn = (Button) quitDialog.findViewById(R.id.dialog_right_btn);
        cancelBtn.setText("取消");
        sureBtn.setText("立即升级");

        // Upgrade always opens the URL. For a forced update the dialog stays open, so returning to
        // the app shows it again.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webUpdate(url);
                if (!"1".equals(update_must)){
                    quitDialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a forced update, cancel only shows a toast and leaves the dialog open. For
                // an optional one it closes the dialog and records the pending update for the red
                // dot.
                if ("1".equals(update_must)){
                    showToast("强制升级,不可取消!");
                }else {
                    quitDialog.dismiss();
                    AppContext.needUpdate = true;
                    iv_red_dot.setVisibility(View.VISIBLE);
                }
            }
        });

        quitDialog.show();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser for an http
     * link.
     */
    private void webUpdate(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_personal_info:
                // This one Intent variable is declared in the first case and reassigned in the
                // others, since all cases share the switch's scope.
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_change_psw:
                intent = new Intent(getActivity(), ChangePswActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_message_center:
                intent = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_about:
                intent = new Intent(getActivity(), AboutActivity.class);
                // The About screen and the income-rule screen use the same activity and differ
                // only in the "title" extra.
                intent.putExtra("title", "关于飞屋环游");
                startActivity(intent);
                break;
            case R.id.layout_update:
                // Unlike the other rows, this makes a network request instead of navigating.
                checkVersion();
                break;
            case R.id.layout_income_rule:
                intent = new Intent(getActivity(), AboutActivity.class);
                intent.putExtra("title","环游助手收益规则");
                startActivity(intent);
                break;
            case R.id.tv_logout:
                // Clears the stored user and opens login. Finishing the host activity keeps Back
                // from returning to the logged-in screens.
                LoginManager.getInstance(getActivity()).clearUser();
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;

        }
    }
}
