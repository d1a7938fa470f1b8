/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false it neither
 * intercepts nor handles touch events, so dragging does not change pages but children still
 * receive their touches.
 */
package com.qualera.gen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	
	private boolean pagingEnabled = true;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e){
		return pagingEnabled ? super.onInterceptTouchEvent(e) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e){
		return pagingEnabled ? super.onTouchEvent(e) : false;
	}
	
	public void setPagingEnabled(boolean pagingEnabled){
		this.pagingEnabled = pagingEnabled;
	}
	
}
