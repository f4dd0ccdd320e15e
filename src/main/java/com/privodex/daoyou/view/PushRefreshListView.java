/*
 * Adds pull-to-refresh to a list. A header container is hidden by a negative top padding equal to
 * its measured height and is revealed as the user drags down from the top of the list. onScroll
 * tracks the first visible position, and onTouchEvent drives a state machine through DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING. changeRefreshViewByState then updates either
 * the built-in header or, through the listener, a caller-supplied view. Releasing past the
 * threshold calls onRefreshing, and the caller must then call onRefreshComplete to hide the header
 * and return to DONE.
 */
package com.privodex.daoyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.util.Utils;

public class PushRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Drag distance is divided by this before it is compared with or added to the header height,
	 * so the header moves a third as far as the finger.
	 */
	private static final int RATIO = 3;
	
	/**
	 * These values are passed unchanged as oldState and newState to onRefreshStateChange, so a
	 * custom view's listener must use the same numbers.
	 */
	private static final int PULL_To_REFRESH = 1;

	private static final int RELEASE_To_REFRESH = 0;
	
	private static final int REFRESHING = 2;
	
	private static final int DONE = 3;
	
	private static final int LOADING = 4;

	/**
	 * The header is added once in init. Its child view is swapped, and its top padding moves
	 * between -headContentHeight (hidden) and zero or more (shown).
	 */
	private LinearLayout mRefreshViewContainer;
	
	/**
	 * 自定义刷新View
	 */
	private View mCustomRefreshView;
	
	/**
	 * 默认刷新View
	 */
	private View mDefaultRefreshView;

	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;

	private int state;

	/**
	 * Set when the drag crosses into RELEASE_To_REFRESH, so that a later return to PULL_To_REFRESH
	 * plays the reverse arrow animation once. It is cleared on finger up.
	 */
	private boolean isBack;

	private OnRefreshListener refreshListener;

	/**
	 * True once a drag start point has been taken in the current gesture; startY only has meaning
	 * while this is set.
	 */
	private boolean  isRecored;

	private int headContentWidth;
	
	private int headContentHeight;

	private int startY;
	
	/**
	 * Updated from onScroll. Drag tracking only starts while this is 0, that is, while the header
	 * row is the first visible item.
	 */
	private int firstItemIndex;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/** 下拉刷新可用 */
	private boolean isRefreshable;

	public PushRefreshListView(Context context) {
		super(context, null);
		init(context);
	}

	public PushRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mRefreshViewContainer = new LinearLayout(context);

		// Added as a non-selectable header with no data object; it stays for the view's lifetime
		// and only its children change.
		addHeaderView(mRefreshViewContainer, null, false);

		setOnScrollListener(this);

		// 初始化下拉刷新不可用
		state = DONE;
		// Pulling is switched on only when addCustomRefreshView, setDefaultRefreshView or
		// setonRefreshListener runs.
		isRefreshable = false;
	}

	/**
	 * 调用自定义下拉刷新示图
	 * @param view ：下拉加载时的示图
	 */
	public void addCustomRefreshView(View view) {
		// A null view leaves the current header in place and only clears the custom reference.
		mCustomRefreshView = view;
		if (mCustomRefreshView != null) {
			// Dropping the default reference stops changeRefreshViewByState from touching the
			// built-in widgets; from then on only the listener sees state changes.
			mDefaultRefreshView = null;
			addRefreshViewToConstainer(mCustomRefreshView);
		}
	}
	
	/**
	 * 使用默认下拉刷新示图
	 */
	public void setDefaultRefreshView() {
		mCustomRefreshView = null;
		mDefaultRefreshView = View.inflate(getContext(), R.layout.list_view_header_refresh_layout, null);

		arrowImageView = (ImageView) mDefaultRefreshView.findViewById(R.id.head_arrowImageView);

		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) mDefaultRefreshView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) mDefaultRefreshView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) mDefaultRefreshView.findViewById(R.id.head_lastUpdatedTextView);

		// The arrow flips 180 degrees about its centre on entering RELEASE_To_REFRESH. Fill-after
		// keeps it flipped until reverseAnimation or clearAnimation runs.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		addRefreshViewToConstainer(mDefaultRefreshView);
	}

	private void addRefreshViewToConstainer(View view) {
		if (view != null) {
			// Only one refresh view is held at a time; adding another replaces the previous one
			// and remeasures.
			mRefreshViewContainer.removeAllViews();
			isRefreshable = true;
			mRefreshViewContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The container is not laid out yet, so it is measured by hand, without an earlier
			// view's hiding padding. Its height is needed for the hiding padding.
			mRefreshViewContainer.setPadding(0, 0, 0, 0);
			measureView(mRefreshViewContainer);
			headContentHeight = mRefreshViewContainer.getMeasuredHeight();
			headContentWidth = mRefreshViewContainer.getMeasuredWidth();
			log("width:" + headContentWidth + " height:" + headContentHeight);
			// The content is hidden by shifting it up by exactly its own height, e.g. a height of
			// 60 gives a top padding of -60.
			mRefreshViewContainer.setPadding(0, -1 * headContentHeight, 0, 0);
			mRefreshViewContainer.invalidate();
		}
	}
	
	/**
	 * Opens the header fully and enters REFRESHING before notifying the listener, so the listener
	 * sees the header already shown. Being public, it also starts a refresh without a gesture, and
	 * it always reports RELEASE_To_REFRESH as the old state.
	 */
	public void doRefresh() {
		state = REFRESHING;
		log("ACTION_UP RELEASE_To_REFRESH changeHeaderViewByState() 这是第"+"  " + (i++) + "步3");

		mRefreshViewContainer.setPadding(0, 0, 0, 0);
		
		changeRefreshViewByState(RELEASE_To_REFRESH, REFRESHING);
		onRefresh();

		log("ACTION_UP RELEASE_To_REFRESH changeHeaderViewByState() 这是第"+"  " + (i++) + "步3");
	}
	
	/**
	 * Step counter used only in log text.
	 */
	int i = 1;
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 不可使用下拉刷新
		if (!isRefreshable)
			return super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// 当列表为空或者首部完全显示时才记录起点
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
				log("ACTION_DOWN 这是第"+"  " + (i++) + "步1");
			}
			break;

		case MotionEvent.ACTION_UP:
			// A finger-up while refreshing leaves the header open. Otherwise a short pull
			// collapses the header and a full pull starts the refresh.
			if (state != REFRESHING && state != LOADING) {
				if (state == DONE) {
				}
				if (state == PULL_To_REFRESH) {
					state = DONE;
					log("ACTION_UP PULL_To_REFRESH and changeHeaderViewByState() 这是第"+"  " + (i++) + "步前2");
					mRefreshViewContainer.setPadding(0, -1 * headContentHeight, 0, 0);
					changeRefreshViewByState(PULL_To_REFRESH, DONE);
					log("ACTION_UP PULL_To_REFRESH and changeHeaderViewByState() 这是第"+"  " + (i++) + "步后2");
				}
				if (state == RELEASE_To_REFRESH) {
					doRefresh();
				}
			}

			// Reset for each gesture, so the next drag takes a fresh start point.
			isRecored = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// If the drag began below the top, the start point is taken at the first move event
			// after the list reaches position 0, so the pull distance is counted from there.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
				log("ACTION_MOVE 这是第"+"  " + (i++) + "步4");
			}
			// The state blocks below run in sequence on one event, so a state changed by an
			// earlier block is handled by later ones in the same move. The last two blocks then
			// set the padding for the resulting state.
			if (state != REFRESHING && isRecored && state != LOADING) {
				if (state == RELEASE_To_REFRESH) {
					setSelection(0);
					// Staying past the threshold keeps RELEASE_To_REFRESH. Dropping below it while
					// still dragging down returns to PULL_To_REFRESH, and moving above the start
					// point hides the header. With a height of 60, a 150 px drag gives 50, below
					// 60, so the state drops back.
					if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						changeRefreshViewByState(RELEASE_To_REFRESH, PULL_To_REFRESH);
						log("changeHeaderViewByState() 这是第"+"  " + (i++) + "步5");
					} else if (tempY - startY <= 0) {
						state = DONE;
						mRefreshViewContainer.setPadding(0, -1 * headContentHeight, 0, 0);
						changeRefreshViewByState(RELEASE_To_REFRESH, DONE);
						log("ACTION_MOVE RELEASE_To_REFRESH 2  changeHeaderViewByState 这是第"+"  " + (i++) + "步6");
					}
				}
				
				if (state == PULL_To_REFRESH) {
					setSelection(0);
					// This uses integer division: with a height of 60, a 179 px drag gives 59 and
					// stays, while 180 gives 60 and crosses.
					if (((tempY - startY) / RATIO) >= headContentHeight) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						log("changeHeaderViewByState 这是第"+"  " + (i++) + "步前7");
						changeRefreshViewByState(PULL_To_REFRESH, RELEASE_To_REFRESH);
						log("changeHeaderViewByState 这是第"+"  " + (i++) + "步后7");
					} else if (tempY - startY <= 0) {
						state = DONE;
						mRefreshViewContainer.setPadding(0, -1 * headContentHeight, 0, 0);
						changeRefreshViewByState(PULL_To_REFRESH, DONE);
						log("ACTION_MOVE changeHeaderViewByState PULL_To_REFRESH 2 这是第"+"  " + (i++) + "步8");
					}
				}
				
				if (state == DONE) {
					// Any downward movement from the start point begins a pull.
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						log("ACTION_MOVE DONE changeHeaderViewByState 这是第"+"  " + (i++) + "步前9");
						changeRefreshViewByState(DONE, PULL_To_REFRESH);
						log("ACTION_MOVE DONE changeHeaderViewByState 这是第"+"  " + (i++) + "步后9");
					}
				}
				
				if (state == PULL_To_REFRESH) {
					// The header shows by the scaled distance: a height of 60 and a 90 px drag
					// give a padding of -60 + 30 = -30.
					mRefreshViewContainer.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
					log((-1 * headContentHeight + (tempY - startY) / RATIO) + "ACTION_MOVE PULL_To_REFRESH 3  这是第"+"  " + (i++) + "步10");
				}
				
				if (state == RELEASE_To_REFRESH) {
					// Same formula; at or past the threshold the padding is zero or positive, so
					// extra space opens above the fully shown header.
					mRefreshViewContainer.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
					log("ACTION_MOVE PULL_To_REFRESH 4 这是第"+"  " + (i++) + "步11");
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeRefreshViewByState(int oldState, int newState) {
		// A custom view is updated only through the listener, while the built-in view is updated
		// directly below.
		if(refreshListener != null && mCustomRefreshView != null){
			refreshListener.onRefreshStateChange(mCustomRefreshView, oldState, newState);
		}
		if (mDefaultRefreshView != null) {
			switch (newState) {
			case RELEASE_To_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);

				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(animation);
				tipsTextview.setText("松开以刷新...");
				log("RELEASE_To_REFRESH 这是第"+"  " + (i++) + "步12请释放 刷新");
				break;
				
			case PULL_To_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.VISIBLE);
				
				// True only when coming back from RELEASE_To_REFRESH, so the arrow rotates back to
				// its resting direction once.
				if (isBack) {
					isBack = false;
					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(reverseAnimation);
				}
				tipsTextview.setText("下拉刷新...");
				log("PULL_To_REFRESH 这是第"+"  " + (i++) + "步13  changeHeaderViewByState()");
				break;
				
			case REFRESHING:
				progressBar.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.GONE);
				tipsTextview.setText("正在刷新，请稍候...");
				log("REFRESHING 这是第"+"  " + (i++) + "步正在加载中 ...REFRESHING");
				break;
				
			case DONE:
				progressBar.setVisibility(View.GONE);
				arrowImageView.clearAnimation();
				tipsTextview.setText("数据加载完毕! ");
				log("DONE 这是第"+"  " + (i++) + "步已经加载完毕- DONE ");
				break;
			}
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Enables pulling even before a header view is added; headContentHeight then stays 0.
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefreshing();

		public void onRefreshStateChange(View refreshView, int oldState, int newState);
	}

	/**
	 * The caller must invoke this once onRefreshing's work ends. It hides the header and reports
	 * PULL_To_REFRESH to DONE whatever the earlier state was.
	 */
	public void onRefreshComplete() {
		state = DONE;

		if (mDefaultRefreshView != null) {
		}
		mRefreshViewContainer.setPadding(0, -1 * headContentHeight, 0, 0);
		changeRefreshViewByState(PULL_To_REFRESH, DONE);
		
		log("onRefreshComplete() 被调用。。。");
	}

	private void log(String msg) {
		Utils.log(msg);
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefreshing();
			log("onRefresh被调用，这是第"+"  " + (i++) + "步");
		}
	}

	private void measureView(View child) {
		// Uses the view's own layout params when present, else assumes full width and wrap-content
		// height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A zero parent spec means no limit, so unless the params fix a width the container
		// reports its content width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed pixel height is used exactly. wrap_content or match_parent, both negative
		// constants, measure to the content's natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	
	
}
