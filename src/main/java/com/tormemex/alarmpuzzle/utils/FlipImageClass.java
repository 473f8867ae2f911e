/*
 * Animates a card flip between two views: the front turns edge-on and is hidden, then the back
 * turns in from the opposite edge, each half taking DURATION / 2 ms, so 400 gives two 200 ms
 * halves.
 */
package com.tormemex.alarmpuzzle.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public class FlipImageClass {

	@SuppressLint("NewApi")
	public static void flip(final View front, final View back, final int DURATION) {

		// Five animators play in sequence; the zero-duration ones hide the front, preset the back
		// to -90 degrees and reveal it at the midpoint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			AnimatorSet set = new AnimatorSet();
			set.playSequentially(
					ObjectAnimator.ofFloat(front, "rotationY", 90).setDuration(DURATION / 2),
					ObjectAnimator.ofInt(front, "visibility", View.INVISIBLE).setDuration(0),
					ObjectAnimator.ofFloat(back, "rotationY", -90).setDuration(0),
					ObjectAnimator.ofInt(back, "visibility", View.VISIBLE)
							.setDuration(0),
					ObjectAnimator.ofFloat(back, "rotationY", 0).setDuration(DURATION / 2));
			set.start();

		} else {
			// Chains the second half from the first half's end callback instead of using an
			// AnimatorSet.
			front.animate().rotationY(90).setDuration(DURATION / 2).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					front.setVisibility(View.INVISIBLE);
					back.setRotationY(-90);
					back.setVisibility(View.VISIBLE);
					// Clearing the listener stops one left on this view's animator by an earlier
					// flip from firing again.
					back.animate().rotationY(0).setDuration(DURATION/2).setListener(null);
				}
			});
		}
	}
}
