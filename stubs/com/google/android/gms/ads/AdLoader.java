// Stand-in for Google Mobile Ads (not served here): a native ad loader that never fills and never calls back.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

	public void loadAd(AdRequest request) {}

	public static class Builder {

		public Builder(Context context, String adUnitId) {}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader();
		}
	}
}
