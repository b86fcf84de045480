// Stand-in for Google Mobile Ads' RequestConfiguration: holds the test device ids.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	public static class Builder {
		private List<String> testDeviceIds;

		public Builder setTestDeviceIds(List<String> ids) {
			testDeviceIds = ids;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration();
		}
	}
}
