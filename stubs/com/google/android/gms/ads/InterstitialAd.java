// Stand-in for the Google Mobile Ads SDK's full-screen ad: no ad server can be reached, so nothing
// ever loads and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	/**
	 * The SDK returns true once an ad loads; this is always false.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
