// Stand-in for Google Mobile Ads' RequestConfiguration: with no ad server, the settings are not kept.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	public static class Builder {
		public Builder setTestDeviceIds(List<String> ids) {
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration();
		}
	}
}
