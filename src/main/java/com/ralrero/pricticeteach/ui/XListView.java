/*
 * A ListView with pull-to-refresh and load-more, driven from onTouchEvent. A downward move at the
 * top grows the first header row by a fraction of the finger travel. On release the view starts a
 * refresh if that row is taller than mHeaderHeight, and collapses it otherwise. The owner receives
 * IXListViewListener callbacks, must set the listener before the first gesture or footer click,
 * and must call stopRefresh and stopLoadMore when done. Until then, mPullRefreshing and
 * mPullLoading block repeat calls.
 */
package com.ralrero.pricticeteach.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrero.pricticeteach.utils.StringUtil;

/**
 * 说明：下拉刷新、上拉加载更多的列表。
 * 列表上方有两行表头：下拉时拉开的刷新提示和刷新时间，所以第一条数据在位置2。
 * 页脚只在允许加载更多时显示，点击或在末尾上拉时加载下一页。
 *
 */
public class XListView extends ListView {
	
	/** 下拉距离与表头拉开高度之比*/
	private final static float OFFSET_RATIO = 1.8f;
	
	private IXListViewListener mListViewListener;
	
	private TextView mHeaderView, mTimeView, mFooterView;
	
	/** 拉开超过此高度松手即刷新，上拉超过此距离即加载*/
	private int mHeaderHeight;
	
	private float mLastY = -1, mDownY;
	
	private boolean mEnablePullLoad, mPullRefreshing, mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; for example, density 2 gives 120.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// Height 0 means the pull prompt starts collapsed. Header rows are not selectable.
		addHeaderView(headerRow(mHeaderView, 0), null, false);
		
		mTimeView = new TextView(context);
		mTimeView.setGravity(Gravity.CENTER);
		mTimeView.setVisibility(GONE);
		addHeaderView(headerRow(mTimeView, ViewGroup.LayoutParams.WRAP_CONTENT), null, false);
		
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 30, 0, 30);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}
	
	/** 列表按内容测量表头行，所以把提示放进一层布局，由它的高度决定行高*/
	private View headerRow(TextView tv, int height) {
		LinearLayout row = new LinearLayout(getContext());
		row.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return row;
	}
	
	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}
	
	/** 显示或移除页脚*/
	public void setPullLoadEnable(boolean enable) {
		// A footer is added only when load-more switches from off to on, so it is never added
		// twice.
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooterView, null, false);
		} else if (!enable) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}
	
	public void stopRefresh() {
		mPullRefreshing = false;
		// mPullRefreshing is cleared first, so setHeaderHeight resets the text to the pull prompt.
		setHeaderHeight(0);
	}
	
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}
	
	/** 显示刷新时间，为空时不占行高*/
	public void setRefreshTime(String time) {
		mTimeView.setText(time);
		mTimeView.setVisibility(StringUtil.isNull(time) ? GONE : VISIBLE);
	}
	
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped so that upward drags cannot give a negative height.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		// While a refresh runs, the text stays at the refreshing message.
		if (!mPullRefreshing) {
			mHeaderView.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}
	
	private void startLoadMore() {
		// Guards against a footer click and a pull both firing onLoadMore.
		if (!mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			mListViewListener.onLoadMore();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks no gesture in progress; if the DOWN event was not seen, the first event seeds
		// both values.
		if (mLastY == -1) {
			mLastY = mDownY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a move from y 10 to 200 is a delta of 190, which grows the header by
			// 105 px (190 / 1.8, truncated). A further move to 400 adds 111, for 216 in total.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderView.getLayoutParams().height;
			// Applies only while the top header row is on screen. An open header also shrinks on
			// upward moves.
			if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开表头
				setHeaderHeight(height + (int) (deltaY / OFFSET_RATIO));
			}
			break;
		default:
			// Covers UP, CANCEL and every other action.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing
					&& mHeaderView.getLayoutParams().height > mHeaderHeight) {
				mPullRefreshing = true;
				// The header is held at the threshold height while the refresh runs.
				setHeaderHeight(mHeaderHeight);
				mHeaderView.setText("正在刷新...");
				mListViewListener.onRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// Compares the total upward travel since DOWN; for example, DOWN at 800 and release at
			// 700 is 100. getCount includes the headers and the footer.
			if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& mDownY - ev.getRawY() > mHeaderHeight) {
				startLoadMore();
			}
			// Resets the state so the next event starts a new gesture.
			mLastY = -1;
			break;
		}
		// The base ListView still handles scrolling and item clicks.
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();
		
		public void onLoadMore();
	}

}
