/*
 * Keeps a pager's touch events away from the list around it and turns a tap into a callback. The
 * down point is stored, then compared with the up point against the system touch slop to tell a
 * tap from a swipe.
 */
package com.bravara.dating;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager inside a list: it keeps the swipe from the list around it, and a tap on a page that
 * does not move calls its OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	private OnSingleTouchListener onSingleTouchListener;
	private float downX, downY;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		if (getParent() != null) {
			// Sent on every event, not only the first, so the list around the pager never takes
			// over this gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Example: with a slop of 16 px, a down at (100, 50) and an up at (110, 55) move 10
			// and 5, both under 16, so the release counts as a tap.
			if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop
					&& onSingleTouchListener != null && getAdapter() != null && getAdapter().getCount() > 0) {
				onSingleTouchListener.onSingleTouch();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
