// Stand-in for the Google Mobile Ads SDK's banner: an empty view that no ad ever fills, since no
// ad server can be reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The SDK fetches and shows an ad here; this ignores the request.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
