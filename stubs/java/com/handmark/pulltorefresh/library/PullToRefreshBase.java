/*
 * Replacement for the Android-PullToRefresh library (not served by any registry): a vertical
 * LinearLayout holding a label, the refreshable view and another label. A drag past a threshold at
 * the start or at the end of the view calls the refresh listener, as the Mode allows, and shows
 * the pull, release and refreshing texts until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		/** The library's older name for PULL_FROM_END. */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean permitsPull(boolean fromStart) {
			return this == BOTH || this == (fromStart ? PULL_FROM_START : PULL_FROM_END);
		}
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	/** The label of the pull under way (mHeader or mFooter), or null. */
	private LoadingLayout mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(wrapRefreshableView(context, mRefreshableView), -1,
				new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** The view placed between the labels; the refreshable view itself unless a subclass wraps it. */
	View wrapRefreshableView(Context context, T refreshableView) {
		return refreshableView;
	}

	/** Children given in a layout go into the refreshable view, as in the library. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** The labels of the start (header) and/or end (footer) loading layouts. */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) mHeader.pullLabel = label;
				if (includeEnd) mFooter.pullLabel = label;
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) mHeader.refreshingLabel = label;
				if (includeEnd) mFooter.refreshingLabel = label;
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) mHeader.releaseLabel = label;
				if (includeEnd) mFooter.releaseLabel = label;
			}
		};
	}

	/**
	 * Does what a drag past the threshold at the start (fromStart) or at the end of the view does:
	 * starts a refresh and calls the listener if the Mode allows that direction and no refresh is
	 * under way. Returns whether it started one.
	 */
	public final boolean pull(boolean fromStart) {
		if (mRefreshing || !mMode.permitsPull(fromStart)) {
			return false;
		}
		refresh(fromStart);
		return true;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		LoadingLayout label = fromStart ? mHeader : mFooter;
		label.show(label.refreshingLabel);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void startPull(float dy) {
		if (mRefreshing) {
			return;
		}
		if (dy > mTouchSlop && mMode.permitsPull(true) && isReadyForPullStart()) {
			mPulling = mHeader;
		} else if (dy < -mTouchSlop && mMode.permitsPull(false) && isReadyForPullEnd()) {
			mPulling = mFooter;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mPulling = null;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mPulling == null) {
			startPull(event.getY() - mDownY);
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = null;
			return mMode.permitsPull(true) || mMode.permitsPull(false);
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null) {
				startPull(dy);
			}
			if (mPulling != null) {
				mPulling.show(Math.abs(dy) >= mThreshold ? mPulling.releaseLabel : mPulling.pullLabel);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LoadingLayout label = mPulling;
			mPulling = null;
			if (label != null) {
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) >= mThreshold) {
					refresh(label == mHeader);
				} else {
					label.setVisibility(GONE);
				}
			}
			return true;
		default:
			return false;
		}
	}

	/** The header or footer: one line of text, hidden until a pull. */
	static class LoadingLayout extends TextView {
		CharSequence pullLabel;
		CharSequence refreshingLabel;
		CharSequence releaseLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			setVisibility(GONE);
			pullLabel = label(context, "pull_to_refresh_pull_label", "下拉刷新");
			refreshingLabel = label(context, "pull_to_refresh_refreshing_label", "正在刷新");
			releaseLabel = label(context, "pull_to_refresh_release_label", "松开刷新");
		}

		void show(CharSequence text) {
			setText(text);
			setVisibility(VISIBLE);
		}

		private static CharSequence label(Context context, String name, String fallback) {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			return id != 0 ? context.getText(id) : fallback;
		}
	}
}
