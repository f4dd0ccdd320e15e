/*
 * Shows one guide's profile from the serializable "guide" extra, with a photo grid and a paged
 * comment list. onCreate reads the extras, sets the title and then calls initView. initView wires
 * the views and adapters and starts two independent async GETs, for photos and for comment page 1,
 * before it fills the text from guide. The photo list feeds both the grid and the pager. Tapping a
 * cell moves the pager to that position and animates the full-screen layer in from that cell.
 * Comment paging shares page, pullType and total: a pull-down resets to page 1 and replaces the
 * list, while a pull-up advances the page and appends. The right title button finishes and returns
 * the "index" it was started with.
 */
package com.privodex.daoyou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.CommentAdapter;
import com.privodex.daoyou.adapter.PicViewPagerAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TourGuideDetailActivity extends TitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView>{
	private UserBean guide;//导游实体类
	private PullToRefreshScrollView scrollview;//刷新布局
	private NoSlideListView listview;//评论列表
	private RelativeLayout layout_big_pic;//显示图片的布局
	private LinearLayout linear_dot, linear_comment;
	private ViewPager viewpager;//点击显示图片后，进行滑动的滑动栏
	private PicViewPagerAdapter viewPagerAdapter;
	private TextView tv_guide_code, tv_name,tv_gender, tv_proinfo;//编号，名字,性别,产品描述
	private RoundImageView iv_avatar;//头像
	private NoSlideGridView gridview;//相册列表
	/**
	 * Comment count from the response's pages.total; onPullUpToRefresh compares it with
	 * commentList's size to decide whether more pages exist.
	 */
	private int total;
	private CommentAdapter commentAdapter;
	private PicAdapter picAdapter;
	private List<CommentBean> commentList;//评论列表数据
	private List<PhotoBean> photoList;//相册列表数据
	/**
	 * Read inside the getComments callbacks to choose between replace and append, to pick the
	 * dialog or the pull indicator, and to decide on a failure toast, so it must be set before
	 * getComments is called.
	 */
	private int pullType = 0;// 0 初始化 1 下拉刷新 2 上拉加载
	private int page = 1;//当前页数，初始为1
	//用来计算点击图片时，出现的图片的缩放动画的起始位置坐标
	private float pivotX, pivotY; 
	private int index;//当前索引值
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化大布局
		addView(View.inflate(this, R.layout.activity_tour_guide_detail, null));
		guide = (UserBean)getIntent().getSerializableExtra("guide");
		// Defaults to -1 when absent and is only passed back unchanged in onClick.
		index = getIntent().getIntExtra("index", -1);
		initTitle();
		initView();
	}
	
	private void initView(){
		////刷新布局
		scrollview = (PullToRefreshScrollView)findViewById(R.id.scrollview);
		//评论列表
		listview = (NoSlideListView)findViewById(R.id.listview);
		//显示图片的布局
		layout_big_pic = (RelativeLayout)findViewById(R.id.layout_big_pic);
		//点击显示图片后，进行滑动的滑动栏
		linear_dot = (LinearLayout)findViewById(R.id.linear_dot);
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		//编号，名字,性别,产品描述
		tv_guide_code = (TextView)findViewById(R.id.tv_guide_code);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_gender = (TextView)findViewById(R.id.tv_gender);
		tv_proinfo = (TextView)findViewById(R.id.tv_proinfo);
		//头像
		iv_avatar = (RoundImageView)findViewById(R.id.iv_avatar);
		//相册列表
		gridview = (NoSlideGridView)findViewById(R.id.gridview);
		//评论布局
		linear_comment = (LinearLayout)findViewById(R.id.linear_comment);

		//绑定监听器
		layout_big_pic.setOnClickListener(this);
		gridview.setOnItemClickListener(this);
		//设置刷新模式为上下都刷新的
		scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		scrollview.setOnRefreshListener(this);
		//设置评论和相册的列表
		commentAdapter = new CommentAdapter(this);
		listview.setAdapter(commentAdapter);
		
		picAdapter = new PicAdapter(this);
		gridview.setAdapter(picAdapter);
		//初始化viewpage
		initViewPager();
		
		// Both requests run at once; each one's start callback checks isShowLoading, so only one
		// dialog appears. initData does not wait for them because it uses only the guide extra.
		getGuidePhoto();
		getComments();
		//显示数据
		initData();
	}
	/**
	* @descrition 向界面填充数据
	**/
	private void initData() {
		//设置编号
		tv_guide_code.setText("(编号: " + guide.zonecode + guide.code + ")");
		//设置姓名
		tv_name.setText("助手姓名: " + guide.realname);
		//设置详情
		tv_proinfo.setText(guide.proinfo);
		//设置头像
		new ImageViewAsyncLoadingTask().execute(iv_avatar,guide.avatar);
		// Sex "1" means male and "2" female; anything else, including null, leaves the label with
		// no value.
		if("1".equals(guide.sex)) {
			tv_gender.setText("性别: 男");
		}else if("2".equals(guide.sex)) {
			tv_gender.setText("性别: 女");
		}else {
			tv_gender.setText("性别: ");
		}
	}
	/**
	* @descrition 初始化标题
	**/
	private void initTitle() {
		showTitle("助手信息");
		// btnRight comes from TitleActivity; its clicks reach onClick under title_btn_right.
		btnRight.setText("确定");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
	}
	/**
	* @descrition 初始化viewpager
	**/
	private void initViewPager() {
		List<ImageView> dotList = new ArrayList<ImageView>();	
		// Eight dot indicators are built up front, the same count as PicAdapter's fixed eight
		// cells, and handed to PicViewPagerAdapter.
		for(int i = 0; i < 8; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.icon_dot_gray);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(lp);
			dotList.add(imageView);
			linear_dot.addView(imageView);
		}
		viewPagerAdapter = new PicViewPagerAdapter(this, dotList);
		viewpager.setAdapter(viewPagerAdapter);
	}
	
	/**
	* @descrition 获取相册图片列表
	**/
	private void getGuidePhoto() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("_token_", AppContext.token);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			
			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Gson turns the "data" string into a list, and the same list reference goes
					// to the grid and the pager so positions line up.
					photoList = new Gson().fromJson(jsonObject.optString("data"),
							new TypeToken<List<PhotoBean>>() {}.getType());
					picAdapter.setData(photoList);
					picAdapter.notifyDataSetChanged();
					
					//把图片路径保存到list集合当中,这样viewpager也可以显示
					viewPagerAdapter.setData(photoList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Failures are ignored, so every grid cell keeps its placeholder image.
			@Override
			public void requestFailure(int type, String message) {
			}
			
			@Override
			public void indexCallBack(int index) {
				// Skips the dialog if the comment request has already shown one.
				if(index == REQUEST_START) {
					if(!isShowLoading()) {
						//加载的过程中对话框的显示与隐藏
						showLoadDialog("正在加载，请稍候...");
					}
				}else {
					//关闭对话框相关的操作
					closeLoadDialog();
				}
			}
		});
		//发送异步请求
		util.doAsyncRequestGet("/api/v1/guide/" + guide.id + "/photo");
	}
	
	/**
	* @descrition 获取评论列表
	**/
	private void getComments(){
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("_token_", AppContext.token);
		util.put("guides_id", guide.id);
		// Sends the current page; onPullUpToRefresh and onPullDownToRefresh change it before
		// calling here.
		util.put("page", page + "");
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String response) {
				// A missing "pages" object makes getJSONObject throw, which is caught, leaving the
				// list and the adapter unchanged.
				try {
					JSONObject jsonObject = new JSONObject(response);
					//条目
					List<CommentBean> list = new Gson().fromJson(
							jsonObject.optString("data"),
							new TypeToken<List<CommentBean>>() {
							}.getType());
					//页数相关的
					total = jsonObject.getJSONObject("pages").getInt("total");
					// Example: page 1 returns 10 of total 25. A pull-up sets pullType 2 and page
					// 2, and its 10 items are appended, giving 20. A pull-down sets pullType 1 and
					// page 1 and replaces the list.
					if(pullType != 2){
						commentList = list;
					}else{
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
				// Only a pull-down refresh reports the error; the first load and pull-ups fail
				// silently.
				if(pullType == 1){
					showToast(message);
				}
				// Undoes the increment from onPullUpToRefresh, so the next pull-up asks for the
				// same page again; for example a failed page 3 sets page back to 2. Page never
				// goes below 1.
				if(page > 1){
					page--;
				}
				// A failed first page or refresh hides the comment section; a failed later page
				// keeps the comments already shown.
				if(pullType != 2){
					linear_comment.setVisibility(View.GONE);
				}
			}

			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					if(pullType == 0){
						if(!isShowLoading()){
							showLoadDialog("正在加载，请稍候...");
						}
					}
				} else {
					// The first load used the dialog, but pulls used the pull indicator, which has
					// to be completed or it keeps showing.
					if(pullType == 0){
						closeLoadDialog();
					}else{
						scrollview.onRefreshComplete();
					}
				}
			}
		});
		util.doAsyncRequestGet(StringConstants.COMMENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns the index received at start so the caller can tell which guide was confirmed.
		case R.id.title_btn_right:
			//点击右上角直接退出
			Intent data = new Intent();
			data.putExtra("index", index);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.layout_big_pic://点击后，关闭显示图片的布局
			dismissPhoto();
			break;
		default:
			break;
		}
	}

	/**
	* @descrition gridview条目点击监听
	**/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//获取当前条目位置，让viewpager移动到对应的位置，做到相关联
		viewpager.setCurrentItem(position);
		//显示布局，使viewpager和show大图做一个连接
		showPhoto(view);
	}

	/**
	* @descrition 重写回退方法
	**/
	@Override
	public void onBackPressed() {
		//如果显示图片的布局布可见，点击返回的时候直接先隐藏图片
		if(layout_big_pic.getVisibility() == View.VISIBLE) {
			// Back first closes an open image layer and leaves the activity only on a second
			// press.
			dismissPhoto();
		//否则直接退出当前界面
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	* @descrition 显示图片
	**/
	private void showPhoto(View view) {
		//获取在整个屏幕内的绝对坐标
		int[] location = new int[2];
		// Screen coordinates of the tapped cell. Example: a 200x200 cell at (100, 400) gives pivot
		// (200, 300), the cell's horizontal center and half a height above its top.
		view.getLocationOnScreen(location);
		//设置轴点坐标
		pivotX = location[0] + view.getWidth() / 2;
		pivotY = location[1] - view.getHeight() / 2;
		// Grows from zero size and full transparency to full size over 300 ms; AnimationSet(true)
		// makes both parts share the decelerate interpolator.
		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(scale);
		anim.addAnimation(alpha);
		//设置插值器
		anim.setInterpolator(new DecelerateInterpolator());
		//设置时长
		anim.setDuration(300);
		//开始动画效果
		layout_big_pic.startAnimation(anim);
		//显示布局
		layout_big_pic.setVisibility(View.VISIBLE);
	}
	
	/**
	* @descrition 隐藏图片
	**/
	private void dismissPhoto() {
		//起始值结束颠倒
		ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, pivotX, pivotY);
		// Mirrors showPhoto with swapped start and end values and an accelerating curve, around
		// the same pivot.
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(scale);
		anim.addAnimation(alpha);
		//设置插值器
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(300);
		layout_big_pic.startAnimation(anim);
		//隐藏布局
		layout_big_pic.setVisibility(View.GONE);
	}
	
	/**
	* @descrition 下拉刷新
	**/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		//重新初始化当前页为1
		pullType = 1;
		page = 1;
		getComments();
	}

	/**
	* @descrition 上拉加载
	**/
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		//当满足条件时，显示提示
		if(commentList == null || commentList.size() >= total) {
			showToast("没有更多评论了!");
			mHandler.sendEmptyMessage(0);
		//否则就是请求数据
		}else {
			pullType = 2;
			page++;
			getComments();
		}
	}
	//每次刷新都结束刷新
	private Handler mHandler = new Handler() {
		// Ends the pull-up indicator for the branch where no request is sent.
		public void handleMessage(Message msg) {
			scrollview.onRefreshComplete();
		};
		
	};
	/**
	* @descrition gridview的适配器
	**/
	class PicAdapter extends BaseAdapter {
		private Context mContext;
		private List<PhotoBean> list;
	
		public PicAdapter(Context context) {
			super();
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// Always eight cells whatever the photo count; cells past the end of the list show the
			// placeholder.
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
			// A null list, which happens before the photo response arrives, or a position past its
			// end gets the placeholder; otherwise the photo loads asynchronously with the same
			// placeholder passed in.
			if(list == null || list.size() <= position) {
				iv_photo.setBackgroundResource(R.drawable.morentu);
			}else {
				//加载图片
				new ImageViewAsyncLoadingTask().execute(iv_photo,list.get(position).photo,R.drawable.morentu);
			}
			
			return view;
		}
		
	}
}
