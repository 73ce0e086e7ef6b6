/*
 * A horizontal row of ImageView dots that marks the current page, built from XML attributes or by
 * calling setIndicateNum. One dot at a time is selected through the 1-based setIndicator.
 * setIndicateNum rebuilds every dot and loses the current selection, so setIndicator must be
 * called again afterwards.
 */
package com.liulishuo.babel.chinese.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.liulishuo.babel.chinese.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout{

	private Context mContext;
	/**
	 * Applied as the right margin of every dot, including the last. The XML value is read with
	 * getDimension, so it is in pixels.
	 */
	private int indicatorMargin = 10;
	private int indicateNum = 0;
	private List<View> indicators = new ArrayList<View>();
	
	public ViewPagerIndicator(Context context) {
		super(context);
		this.mContext = context;
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		int currentIndex = 0;
		int indicatorResId = 0;
		if (attrs != null) {
			TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.PagerIndicator);
			// Attributes that are not set fall back to the defaults passed here: margin 10, count
			// 0, no drawable, selection 0.
			indicatorMargin = (int) a.getDimension(R.styleable.PagerIndicator_indicatorMargin, 10);
			indicateNum = a.getInteger(R.styleable.PagerIndicator_indicatorNum, 0);
			indicatorResId = a.getResourceId(R.styleable.PagerIndicator_indicatorSrc, 0);
			currentIndex = a.getInteger(R.styleable.PagerIndicator_indicatorSelected, 0);
			a.recycle();
		}
		// A resource id of 0 means no drawable was given, so the default selector drawable is
		// used.
		if (indicatorResId > 0) {
			setIndicateNum(indicateNum, indicatorResId);
		} else {
			setIndicateNum(indicateNum);
		}
		// The default of 0 falls outside the 1-based range, so no dot is selected unless the
		// attribute is set.
		setIndicator(currentIndex);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void setIndicateNum(int indicateCount) {
		setIndicateNum(indicateCount, R.drawable.selector_indicator_page);
	}
	
	public void setIndicateNum(int indicateCount, int indicatorResId) {
		// Removes every child, including any declared inside this view in XML, before building the
		// new dots.
		this.removeAllViews();
		indicators.clear();
		this.indicateNum = indicateCount;
		for (int i=0; i<indicateNum; i++) {
			addIndicator(indicatorResId);
		}
	}
	
	private void addIndicator(int indicatorResId) {
		ImageView image = new ImageView(mContext);
		image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(indicatorResId);
		// Inside this LinearLayout subclass, LayoutParams is LinearLayout's nested class, so this
		// cast matches the params set above.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
		params.setMargins(0, 0, indicatorMargin, 0);

		indicators.add(image);
		addView(image);
	}

	// index is 1-based
	public void setIndicator(int index) {
		// E.g. with 4 dots, index 4 selects the last one at list position 3, while 0 or 5 returns
		// and leaves the current selection unchanged.
		if (index > indicators.size() || index <= 0) return;

		for (View v : indicators) {
			v.setSelected(false);
		}
		indicators.get(index-1).setSelected(true);
	}

}
