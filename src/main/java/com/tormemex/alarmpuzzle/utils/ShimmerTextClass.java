/*
 * Starts a shimmer on a text view and cancels it later through one static Shimmer, so each start
 * replaces the one finishShimmer will cancel.
 */
package com.tormemex.alarmpuzzle.utils;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class ShimmerTextClass {
	private static Shimmer shimmer;

	public static void startShimmer(ShimmerTextView tvAdsFree) {
		shimmer = new Shimmer();
		shimmer.start(tvAdsFree);
	}

	public static void finishShimmer() {
		if (shimmer != null) {
			shimmer.cancel();
		}
	}
}
