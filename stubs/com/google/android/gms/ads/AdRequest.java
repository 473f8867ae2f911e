package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request: the ad service is not rebuilt here, so a request
 * carries nothing.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
