package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager whose adapter is an IconPagerAdapter. Tapping a tab
 * shows its page, and the tab of the page shown is the selected one.
 */
public class TabPageIndicator extends LinearLayout {

	private ViewPager mViewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Builds the tabs from the pager's adapter, which must already be set on the pager.
	 */
	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		PagerAdapter adapter = pager.getAdapter();
		// Throws ClassCastException unless the adapter implements IconPagerAdapter; a null adapter
		// passes the cast and fails at getCount.
		IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;

		// Old tabs go first, so calling this again rebuilds the row instead of appending.
		removeAllViews();
		for (int i = 0; i < iconAdapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});

			// Width 0 with weight 1 shares the row evenly; each tab's left margin comes out of its
			// share.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = iconAdapter.getMargin(i);
			addView(tab, params);
		}

		// Replaces any page change listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// onPageSelected only reports later changes, so the page already showing is selected here.
		setCurrentItem(pager.getCurrentItem());
	}

	/**
	 * Marks the tab at item as selected and every other tab as not selected.
	 */
	private void setCurrentItem(int item) {
		for (int i = 0; i < getChildCount(); i++) {
			// An item outside 0 to count - 1 leaves every tab unselected.
			getChildAt(i).setSelected(i == item);
		}
	}
}
