/*
 * Keeps the refresh header's text at a height in pixels that follows the finger: onTouchEvent
 * remembers the last raw Y, adds each move's distance, scaled down, to that height, and on release
 * either fixes it at the refresh height or folds it back to zero. The flags mPullRefreshing and
 * mPullLoading stop a second refresh or load from starting until stopRefresh or stopLoadMore
 * clears them. The view is its own scroll listener, so it can check for the footer when a fling
 * ends, and it passes every scroll event on to the listener a client sets.
 */
package com.message.ui.XListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Its refresh header is the first list header, so
 * item positions count it. Pulling down at the top past the refresh height and letting go calls
 * onRefresh; tapping the footer, or scrolling up until it shows, calls onLoadMore. The
 * listener ends each with stopRefresh or stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Both callbacks run from touch or click handling on the UI thread, and each one blocks its
	 * own kind of request until the matching stop method is called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The header grows by the pulled distance divided by this. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private final TextView mHeaderText, mFooterText;
	private final LinearLayout mFooterView;
	/**
	 * The refresh threshold in pixels is 60 dp. For example, at density 2 it is 120 px, so the
	 * finger must travel 216 px, because 120 × 1.8 = 216.
	 */
	private final int mRefreshHeight;
	private int mHeaderHeight;
	private String mRefreshTime;
	/**
	 * mMovedUp records whether any move since the last ACTION_DOWN went upwards. Load-more needs
	 * it, so a list that merely rests on its footer never loads by itself.
	 */
	private boolean mPullRefreshing, mPullLoading, mEnablePullLoad, mFooterAdded, mMovedUp;
	/**
	 * A value of -1 means there is no previous point. It is set on every release and cancel.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setOnScrollListener is overridden to store the client's listener, so the super call is
		// the only way to register this view. Without it, onScrollStateChanged would never fire.
		super.setOnScrollListener(this);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout headerView = new LinearLayout(context);
		mHeaderText = newText(context);
		// The header row starts at height 0, so it is invisible until a pull grows it.
		headerView.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterText = newText(context);
		mFooterText.setText("加载更多");
		// Only the text is hidden. The footer row is still added, so it still counts in getCount.
		mFooterText.setVisibility(GONE);
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRefreshHeight));
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private static TextView newText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		text.setTextSize(14);
		return text;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so that it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeaderText();
	}

	public void stopRefresh() {
		// The guard means that calling this while no refresh runs does not collapse a header that
		// is being pulled.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("加载更多");
		}
	}

	private void startLoadMore() {
		// One load runs at a time. Tapping or scrolling during a load does nothing until
		// stopLoadMore.
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterText.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// The height is clamped to 0, so pulling back up shrinks the header without ever going
		// negative.
		mHeaderHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderText.setLayoutParams(lp);
		updateHeaderText();
	}

	private void updateHeaderText() {
		// The text follows the state: refreshing, then past the threshold (release), then below it
		// (pull). This is why setHeaderHeight calls it after each change.
		String text = mPullRefreshing ? "正在刷新..." : mHeaderHeight >= mRefreshHeight ? "松开刷新" : "下拉刷新";
		if (mRefreshTime != null)
			text += "\n上次更新：" + mRefreshTime;
		mHeaderText.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mMovedUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can come without an ACTION_DOWN having been seen here. It then starts from
			// its own point and adds nothing.
			if (mLastY == -1)
				mLastY = ev.getRawY();
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows while the list sits at its top, keeps tracking while it is open,
			// and shrinks if dy is negative. For example, dy = 90 adds 50 px.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || dy > 0)) {
				setHeaderHeight(mHeaderHeight + (int) (dy / OFFSET_RADIO));
				// This pins the list to its first row while the header resizes, so the growing
				// header pushes the content down instead of scrolling away.
				setSelection(0);
			} else if (dy < 0) {
				mMovedUp = true;
			}
			break;
		// Any other action, including up and cancel, counts as a release.
		default:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderHeight > 0) {
				if (mHeaderHeight >= mRefreshHeight && mListener != null) {
					mPullRefreshing = true;
					// The header snaps to exactly the threshold height and stays there until
					// stopRefresh.
					setHeaderHeight(mRefreshHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// getCount includes the header and the footer, so a last visible position of count − 1
			// means the footer row is on screen.
			if (mMovedUp && getLastVisiblePosition() == getCount() - 1)
				startLoadMore();
			break;
		}
		// Every event still reaches ListView, so ordinary scrolling keeps working alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling that the user started upwards and that stops on the footer loads more too.
		if (scrollState == SCROLL_STATE_IDLE && mMovedUp && getLastVisiblePosition() == getCount() - 1)
			startLoadMore();
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
