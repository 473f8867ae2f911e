package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial: the ad service is not rebuilt here. With no
 * ad network, an ad is never loaded, so isLoaded() is always false and show() does nothing.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		// Always false here; the real ad reports true once an ad has loaded.
		return false;
	}

	public void show() {
	}
}
