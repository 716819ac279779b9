package com.bravara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header that refreshes and a footer that loads more when tapped.
 * Header and footer are added as not selectable, so item clicks keep the callers' positions
 * (getAdapter().getItem(position) skips them).
 */
public class XListView extends ListView {

	/** How far (in pixels) the header must be pulled before letting go refreshes. */
	private static final int REFRESH_HEIGHT = 60;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView header;
	private TextView headerTime;
	private TextView footer;
	private float lastY = -1;
	private boolean refreshing;
	private boolean loading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The pulled height is set on the inner layout: a list header's own height of 0 means
		// "wrap content" to ListView.
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		header = new TextView(context);
		header.setText("下拉刷新");
		headerTime = new TextView(context);
		headerContent.addView(header);
		headerContent.addView(headerTime);
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 20, 0, 20);
		footer.setText("查看更多");
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Shows the load-more footer, or hides it. */
	public void setPullLoadEnable(boolean enable) {
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private View headerContent() {
		return (View) header.getParent();
	}

	private void setHeaderHeight(int height) {
		View view = headerContent();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.height = Math.max(height, 0);
		view.setLayoutParams(params);
	}

	/**
	 * The refresh header has no height while idle, so the list may count the row below it as its
	 * first visible one.
	 */
	private boolean atTop() {
		return getFirstVisiblePosition() <= 1 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float pulled = (ev.getRawY() - lastY) / 2;
			if (!refreshing && lastY != -1 && atTop() && pulled > 0) {
				setHeaderHeight((int) pulled);
				header.setText(pulled > REFRESH_HEIGHT ? "松开刷新数据" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerContent().getLayoutParams().height > 0) {
				// The release ends a pull whose moves the list never saw: to it this would be a tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			if (!refreshing && headerContent().getLayoutParams().height > REFRESH_HEIGHT
					&& listener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
