// Stand-in for Google's banner view (ad services are not rebuilt here): an empty view that
// fetches and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * These setters keep nothing. The real view throws if loadAd runs before the ad size and ad
	 * unit ID are set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}
}
