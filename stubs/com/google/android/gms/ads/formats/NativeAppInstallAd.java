// Stand-in for Google Mobile Ads (not served here): the assets of an app install ad.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}

	public abstract CharSequence getHeadline();
	public abstract CharSequence getBody();
	public abstract CharSequence getCallToAction();
	public abstract NativeAd.Image getIcon();
	public abstract CharSequence getPrice();
	public abstract CharSequence getStore();
	public abstract Double getStarRating();
}
