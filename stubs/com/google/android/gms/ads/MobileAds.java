// Stand-in for Google Mobile Ads' MobileAds: contacts no server, so the configuration is not kept.
package com.google.android.gms.ads;

public class MobileAds {
	public static void setRequestConfiguration(RequestConfiguration configuration) {
	}
}
