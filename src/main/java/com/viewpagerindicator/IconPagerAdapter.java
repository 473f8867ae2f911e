package com.viewpagerindicator;

/**
 * Implemented by the pager adapter that TabPageIndicator reads its tab icons and margins from.
 */
public interface IconPagerAdapter {

	/**
	 * Drawable resource shown above the title of the tab at index.
	 */
	int getIconResId(int index);

	/**
	 * Tab count; TabPageIndicator builds one tab for each index from 0 to getCount() - 1.
	 */
	int getCount();

	/**
	 * Left margin, in pixels, of the tab at index.
	 */
	int getMargin(int index);
}
