// Stand-in for Google Mobile Ads (not served here): the assets of a content ad.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}

	public abstract CharSequence getHeadline();
	public abstract CharSequence getBody();
	public abstract CharSequence getCallToAction();
	public abstract CharSequence getAdvertiser();
	public abstract List<NativeAd.Image> getImages();
	public abstract NativeAd.Image getLogo();
}
