/*
 * One screen serves several profile choices, and the "title" extra picks the mode. Gender and
 * display-name lists are built locally from two fixed entries. City, scenic-spot and country lists
 * are fetched by GET and parsed from the response's "data" array. A tap stores the entry in
 * optionBean and its name in content, and the right button then either posts the change or hands
 * content back in the result. Picking a country opens this same screen in city mode, and the
 * returned city name is joined to the country name and passed back up.
 */
package com.privodex.daoyou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.PersonInfoOptionAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.OptionBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性别、对客户显示的姓名、城市、环游景点、所在国家
 */
public class PersonalInfoOptionActivity extends TitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Context mContext;
	private String title;// 标题
	private String content;// 对应标题下的内容
	private PersonInfoOptionAdapter adapter;
	private List<OptionBean> optionList;
	/**
	 * Set on the first tap and never cleared. It decides whether 完成 submits the change or just
	 * closes.
	 */
	private boolean isSelected;// 选中一条
	/**
	 * Set only when this screen is opened in city mode from the country screen. When it is empty,
	 * the chosen city is kept locally instead of being submitted.
	 */
	private String countries_id;// 国家Id
	/**
	 * Last tapped entry; null until the user taps one.
	 */
	private OptionBean optionBean;
	private ListView listview;
	/**
	 * Read only in country mode and passed on as the preselected entry of the nested city screen.
	 */
	private String city;// 所在城市
	/**
	 * Only read for gender: the value "submit" makes 完成 return the choice instead of posting it.
	 */
	private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		addView(View.inflate(this, R.layout.activity_personal_info_option, null));
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		countries_id = getIntent().getStringExtra("countries_id");// 「城市」界面生成接口所用的国家id
		initView();
	}

	private void initView() {
		showTitle(title);
		// In country mode the right button gets no text or listener, because the choice finishes
		// through the nested city screen.
		if ("所在国家".equals(title)) {
			content = getIntent().getStringExtra("country");
			city = getIntent().getStringExtra("city");
		} else {
			btnRight.setText("完成");
			btnRight.setOnClickListener(this);
		}
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		if ("性别".equals(title)) {
			source = getIntent().getStringExtra("source");// 来源
			optionList = new ArrayList<OptionBean>();
			OptionBean optionBean = new OptionBean();
			optionBean.name_cn = "男";
			OptionBean optionBean1 = new OptionBean();
			optionBean1.name_cn = "女";
			optionList.add(optionBean);
			optionList.add(optionBean1);
			adapter = new PersonInfoOptionAdapter(this, optionList, content);
			listview.setAdapter(adapter);
		}else if ("对客户显示的姓名".equals(title)) {
			optionList = new ArrayList<OptionBean>();
			OptionBean optionBean = new OptionBean();
			optionBean.name_cn = "中文";
			OptionBean optionBean1 = new OptionBean();
			optionBean1.name_cn = "英文";
			optionList.add(optionBean);
			optionList.add(optionBean1);
			// Here content holds the name itself, not an option label. If it matches the English
			// name, "英文" is checked; otherwise "中文" is.
			if (AppContext.user.engname.equals(content)) {
				adapter = new PersonInfoOptionAdapter(this, optionList, "英文");
			} else {
				adapter = new PersonInfoOptionAdapter(this, optionList, "中文");
			}
			listview.setAdapter(adapter);
		} else {
			// City, scenic-spot and country lists come from the server, so the list stays empty
			// until the response arrives.
			getOptionList();
		}
	}

	/**
	 * 提交接口 个人资料
	 */
	private void updatePersonalInfo() {
		// The request is posted with an override field set to "put". Only gender, display-name and
		// city modes add a data field.
		HttpRequestUtil requestUtil = new HttpRequestUtil(this);
		requestUtil.put("HTTP_X_HTTP_METHOD_OVERRIDE", "put");
		requestUtil.put("_token_", AppContext.token);
		if ("性别".equals(title)) {
			// Any content other than "女", including an unchanged initial value, is sent as sex 1.
			if ("女".equals(content)) {
				requestUtil.put("sex", "2");
			} else {
				requestUtil.put("sex", "1");
			}
		} else if ("对客户显示的姓名".equals(title)) {
			if ("英文".equals(content)) {
				requestUtil.put("showname", "engname");// 英文名
			} else {
				requestUtil.put("showname", "realname");// 真实名
			}
		} else if ("城市".equals(title)) {
			// optionBean is non-null here because onClick only calls this after a tap has set
			// isSelected.
			requestUtil.put("countries_id", countries_id);
			requestUtil.put("cities_id", optionBean.id);
		}
		requestUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				Intent intent = new Intent();
				// In this mode content is the label "中文" or "英文", so the name returned to the
				// caller is read from the cached user.
				if ("对客户显示的姓名".equals(title)) {
					if ("中文".equals(content)) {
						intent.putExtra("content", AppContext.user.realname);
					} else {
						intent.putExtra("content", AppContext.user.engname);
					}
				} else {
					intent.putExtra("content", content);
				}
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void requestFailure(int type, String msg) {
				showToast(msg);
			}

			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					showLoadDialog("正在修改，请稍候...");
				} else {
					closeLoadDialog();
				}
			}
		});
		requestUtil.doAsyncRequestPost(StringConstants.USERINFO);
	}

	/**
	 * 获得列表数据
	 */
	private void getOptionList() {
		HttpRequestUtil requestUtil = new HttpRequestUtil(this);
		// Scenic spots are filtered by the user's stored country and city.
		if ("环游景点".equals(title)) {// 添加接口传参
			requestUtil.put("countries_id", AppContext.user.countries_id);
			requestUtil.put("cities_id", AppContext.user.cities_id);
		}
		requestUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				JSONObject json;
				try {
					json = new JSONObject(response);
					optionList = new Gson().fromJson(json.getString("data"), new TypeToken<List<OptionBean>>() {
					}.getType());
					// "其他" is appended last, so the list ends with it even when "data" parses to
					// null.
					if ("环游景点".equals(title)) {
						OptionBean optionBean = new OptionBean();
						optionBean.name_cn = "其他";
						if (optionList == null) {
							optionList = new ArrayList<OptionBean>();
						}
						optionList.add(optionBean);
					}
					adapter = new PersonInfoOptionAdapter(mContext, optionList, content);
					listview.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int type, String msg) {
				// On failure, scenic-spot mode still shows a one-entry list holding "其他"; other
				// modes only show the message.
				if ("环游景点".equals(title)) {
					OptionBean optionBean = new OptionBean();
					optionBean.name_cn = "其他";
					optionList = new ArrayList<OptionBean>();
					optionList.add(optionBean);
					adapter = new PersonInfoOptionAdapter(mContext, optionList, content);
					listview.setAdapter(adapter);
				} else {
					showToast(msg);
				}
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
		// The country id from the extra wins over the user's own. For example, countries_id "12"
		// requests "/api/v1/system/countries/12/cities".
		if ("城市".equals(title)) {
			if (TextUtils.isEmpty(countries_id)) {
				requestUtil.doAsyncRequestGet("/api/v1/system/countries/"
						+ AppContext.user.countries_id + "/cities");
			} else {
				requestUtil.doAsyncRequestGet("/api/v1/system/countries/" + countries_id
						+ "/cities");
			}
		} else if ("环游景点".equals(title)) {
			requestUtil.doAsyncRequestGet(StringConstants.SCENICSPOTS);
		} else if ("所在国家".equals(title)) {
			requestUtil.doAsyncRequestGet(StringConstants.COUNTRIES);
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			// City mode without a country id stores the choice in the cached user and returns
			// without a server call. With no tap, it closes with no result.
			if ("城市".equals(title)) {
				if (TextUtils.isEmpty(countries_id)) {
					if (optionBean != null) {
						AppContext.user.cities_id = optionBean.id;
						AppContext.user.cities_name = optionBean.name_cn;
						Intent intent = new Intent();
						intent.putExtra("content", content);
						setResult(RESULT_OK, intent);
					}
					finish();
				} else {
					if (isSelected) {
						updatePersonalInfo();
					} else {
						finish();
					}
				}
			} else if ("环游景点".equals(title)) {
				// The screen returns even without a tap; then only the incoming content is sent
				// back and no "id" is set.
				Intent intent = new Intent();
				if (optionBean != null) {
					intent.putExtra("id", optionBean.id);
				}
				intent.putExtra("content", content);
				setResult(RESULT_OK, intent);
				finish();
			} else if ("性别".equals(title) && "submit".equals(source)) {
				Intent intent = new Intent();
				intent.putExtra("content", content);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (isSelected) {
					updatePersonalInfo();
				} else {
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the nested city screen is started from here, so the request code is not checked.
		// Content is the tapped country name, so the result is, for example, "中国" + " " + "北京".
		if (resultCode == RESULT_OK) {
			String cityName = data.getStringExtra("content");
			Intent intent = new Intent();
			intent.putExtra("content", content + " " + cityName);
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		isSelected = true;
		// position indexes optionList, the same list the current adapter was built from.
		optionBean = optionList.get(position);
		content = optionBean.name_cn;
		adapter.setCheckedItem(content);
		adapter.notifyDataSetChanged();
		// Choosing a country does not submit anything; the nested city screen sends the country
		// and city ids together.
		if ("所在国家".equals(title)) {
			Intent intent = new Intent(this, PersonalInfoOptionActivity.class);
			intent.putExtra("title", "城市");
			intent.putExtra("content", city);
			intent.putExtra("countries_id", optionBean.id);
			startActivityForResult(intent, 100);
		}
	}
}
