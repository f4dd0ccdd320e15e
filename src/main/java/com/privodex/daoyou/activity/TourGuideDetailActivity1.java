/*
 * Shows one guide's profile, a photo grid and a paged comment list, and lets the user confirm
 * (lock) that guide for a booking time. onCreate reads the guide, index and time extras, and
 * initView wires the views, starts the photo and comment requests and fills the profile text. The
 * pullType, page, total and commentList fields are shared by the pull-to-refresh callbacks and the
 * comment request, and they decide whether a page replaces or extends the list. Tapping a grid
 * cell grows the full-size image from that cell; a tap on it or Back shrinks it again.
 */
package com.privodex.daoyou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.CommentAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.CommentBean;
import com.privodex.daoyou.bean.PhotoBean;
import com.privodex.daoyou.bean.UserBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.ImageViewAsyncLoadingTask;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.view.NoSlideGridView;
import com.privodex.daoyou.view.NoSlideListView;
import com.privodex.daoyou.view.RoundImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TourGuideDetailActivity1 extends TitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private PullToRefreshScrollView scrollview;
	private NoSlideListView listview;
	private ImageView iv_big_pic;
	private TextView tv_guide_code;
	private TextView tv_name;
	private TextView tv_gender;
	private TextView tv_proinfo;
	private RoundImageView iv_avatar;
	private NoSlideGridView gridview;
	private LinearLayout linear_comment;
	private UserBean guide;
	private CommentAdapter commentAdapter;
	private PicAdapter picAdapter;
	private List<CommentBean> commentList;
	private List<PhotoBean> photoList;
	/**
	 * Comment count read from "pages.total" in the latest comment response; a pull-up loads more
	 * only while fewer comments than this are held.
	 */
	private int total;
	/**
	 * Only the first load runs with 0; after any pull it keeps that pull's value, so later
	 * callbacks still treat the list as refreshed or appended.
	 */
	private int pullType = 0; // 0默认 1下拉，2上拉
	/**
	 * 1-based page sent with the comment request; it is incremented before a pull-up and
	 * decremented again on failure, so the same page is asked for next time.
	 */
	private int page = 1;
	/**
	 * Pivot saved by showPhoto so that dismissPhoto shrinks the big image back toward the same
	 * point.
	 */
	private float pivotX;
	private float pivotY;
	/**
	 * Caller-supplied position, -1 if absent, handed back unchanged in the result after a
	 * successful lock.
	 */
	private int index;
	private String time;

	/**
	 * When there are no more comments, onRefreshComplete is sent through this handler, so it runs
	 * in a later pass of the main message loop rather than inside the pull callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 刷新完成
			scrollview.onRefreshComplete();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_tour_guide_detail1, null));
		// The guide extra must be present: initData and every request read its fields without a
		// null check.
		guide = (UserBean) getIntent().getSerializableExtra("guide");
		index = getIntent().getIntExtra("index", -1);
		time = getIntent().getStringExtra("time");
		initTitle();
		initView();
	}

	private void initView() {
		scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		listview = (NoSlideListView) findViewById(R.id.listview);

		iv_big_pic = (ImageView) findViewById(R.id.iv_big_pic);
		tv_guide_code = (TextView) findViewById(R.id.tv_guide_code);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_proinfo = (TextView) findViewById(R.id.tv_proinfo);
		iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		gridview = (NoSlideGridView) findViewById(R.id.gridview);
		linear_comment = (LinearLayout) findViewById(R.id.linear_comment);

		iv_big_pic.setOnClickListener(this);
		gridview.setOnItemClickListener(this);

		scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		scrollview.setOnRefreshListener(this);

		commentAdapter = new CommentAdapter(this);
		listview.setAdapter(commentAdapter);

		picAdapter = new PicAdapter(this);
		gridview.setAdapter(picAdapter);

		// Both requests are asynchronous, so initData fills the profile at once and the photos and
		// comments arrive later.
		getGuidePhoto();
		getComments();

		initData();
	}

	private void initData() {
		// The shown number is zonecode and code joined with no separator.
		tv_guide_code.setText("(编号: " + guide.zonecode + guide.code + ")");
		tv_name.setText("助手姓名: " + guide.realname);
		tv_proinfo.setText(guide.proinfo);
		new ImageViewAsyncLoadingTask().execute(iv_avatar, guide.avatar);
		// A sex of "1" shows male and "2" shows female; any other value, null included, leaves the
		// label empty.
		if ("1".equals(guide.sex)) {
			tv_gender.setText("性别: 男");
		} else if ("2".equals(guide.sex)) {
			tv_gender.setText("性别: 女");
		} else {
			tv_gender.setText("性别: ");
		}
	}

	private void initTitle() {
		showTitle("助手信息");
		btnRight.setText("确定");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
	}

	// 锁定导游
	private void lockGuide() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("_token_", AppContext.token);
		util.put("guides_id", guide.id);
		// The time extra is sent as given, even if the caller did not supply it.
		util.put("booking_time", time);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String response) {
				// On success the caller gets RESULT_OK with the original index, and this screen
				// closes.
				Intent data = new Intent();
				data.putExtra("index", index);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void requestFailure(int type, String message) {
				Intent intent = new Intent(TourGuideDetailActivity1.this,
						SubmitCompleteActivity.class);
				intent.putExtra("title", "错误提示");
				intent.putExtra("failure", message);
				// Failure opens the error screen with request code 101; if it returns RESULT_OK,
				// onActivityResult closes this screen too.
				startActivityForResult(intent, 101);
			}

			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					showLoadDialog("正在提交，请稍候...");
				} else {
					closeLoadDialog();
				}
			}
		});
		util.doAsyncRequestPost(StringConstants.TEMP);
	}

	// 请求助手相册
	private void getGuidePhoto() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("_token_", AppContext.token);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Kept in a field because onItemClick looks the tapped photo's URL up here.
					photoList = new Gson().fromJson(jsonObject.optString("data"),
							new TypeToken<List<PhotoBean>>() {
							}.getType());
					picAdapter.setData(photoList);
					picAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int type, String message) {
			}

			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					// Both startup requests share one loading dialog; this check stops the second
					// request from opening another.
					if (!isShowLoading()) {
						showLoadDialog("正在加载，请稍候...");
					}
				} else {
					closeLoadDialog();
				}
			}
		});
		util.doAsyncRequestGet("/api/v1/guide/" + guide.id + "/photo");
	}

	// 请求评论列表
	private void getComments() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("_token_", AppContext.token);
		util.put("guides_id", guide.id);
		util.put("page", "" + page);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					List<CommentBean> list = new Gson().fromJson(jsonObject.optString("data"),
							new TypeToken<List<CommentBean>>() {
							}.getType());
					// A missing "pages" object throws here, so the list and adapter are left
					// unchanged.
					total = jsonObject.getJSONObject("pages").getInt("total");
					// A first load or pull-down replaces the list; a pull-up appends, e.g. with 10
					// held and total 25, page 2 is added after them.
					if (pullType != 2) {
						commentList = list;
					} else {
						// commentList is non-null here because onPullUpToRefresh only starts a
						// pull-up when it is.
						commentList.addAll(list);
					}
					commentAdapter.setData(commentList);
					commentAdapter.notifyDataSetChanged();
					linear_comment.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int type, String message) {
				if (pullType == 1) {
					showToast(message);
				}
				if (page > 1) {
					page--;
				}
				// A failed first page or refresh hides the comment section; a failed later page
				// keeps the comments already shown.
				if (pullType != 2) {
					linear_comment.setVisibility(View.GONE);
				}
			}

			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					if (pullType == 0) { // 刷新情况下不显示加载对话框
						if (!isShowLoading()) {
							showLoadDialog("正在加载，请稍候...");
						}
					}
				} else {
					if (pullType == 0) {
						closeLoadDialog();
					} else {
						// Pulls use the pull-to-refresh indicator rather than the dialog, so the
						// indicator is ended here.
						scrollview.onRefreshComplete();
					}
				}
			}
		});
		util.doAsyncRequestGet(StringConstants.COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child returning RESULT_OK closes this screen, whatever the request code.
		if (resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_right :
				lockGuide();
				break;
			case R.id.iv_big_pic :
				dismissPhoto();
				break;
			default :
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid always has 8 cells, so a tap past the end of the loaded photos is ignored.
		if (photoList != null && photoList.size() > position) {
			showPhoto(view, photoList.get(position).photo);
		}
	}

	@Override
	public void onBackPressed() {
		if (iv_big_pic.getVisibility() == View.VISIBLE) {
			dismissPhoto();
		} else {
			super.onBackPressed();
		}
	}

	class PicAdapter extends BaseAdapter {
		private Context mContext;
		private List<PhotoBean> list;

		public PicAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Fixed at 8 cells; any cell without a photo shows the placeholder image.
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setData(List<PhotoBean> list) {
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.item_guide_photo, null);
			ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			// Before the photos arrive, list is null and every cell gets the placeholder.
			if (list != null && list.size() > position) {
				new ImageViewAsyncLoadingTask()
						.execute(iv_photo, list.get(position).photo, R.drawable.morentu);
			} else {
				iv_photo.setBackgroundResource(R.drawable.morentu);
			}
			return view;
		}

	}

	private void showPhoto(View view, String url) {
		new ImageViewAsyncLoadingTask().execute(iv_big_pic, url, R.drawable.morentu);

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// The pivot comes from the cell's on-screen position, e.g. a 200x200 cell at (100, 400)
		// gives (200, 300).
		pivotX = location[0] + view.getWidth() / 2;
		pivotY = location[1] - view.getHeight() / 2;
		ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f, pivotX, pivotY);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(scale);
		anim.addAnimation(alpha);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(300);

		// The view is made visible as the animation starts, so it grows from zero scale and zero
		// alpha over 300 ms.
		iv_big_pic.startAnimation(anim);
		iv_big_pic.setVisibility(View.VISIBLE);
	}

	private void dismissPhoto() {
		ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, pivotX, pivotY);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(scale);
		anim.addAnimation(alpha);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(300);

		iv_big_pic.startAnimation(anim);
		iv_big_pic.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull-down restarts from page 1 and replaces whatever list was loaded.
		pullType = 1;
		page = 1;
		getComments();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A null list after a failed first load also ends up in the "no more" branch.
		if (commentList != null && commentList.size() < total) {
			pullType = 2;
			page++;
			getComments();
		} else {
			showToast("没有更多评论了!");
			mHandler.sendEmptyMessage(0);
		}
	}
}
