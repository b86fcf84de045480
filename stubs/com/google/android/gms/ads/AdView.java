// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served): a plain View that the
// layouts hold. It loads and shows no ad, so it never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void destroy() {
	}
}
