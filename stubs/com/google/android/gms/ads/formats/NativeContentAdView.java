// Stand-in for Google Mobile Ads (not served here): the view a content ad is shown in, holding its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

	private View headline, image, body, callToAction, logo, advertiser;

	public NativeContentAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadlineView(View v) { headline = v; }
	public View getHeadlineView() { return headline; }
	public void setImageView(View v) { image = v; }
	public View getImageView() { return image; }
	public void setBodyView(View v) { body = v; }
	public View getBodyView() { return body; }
	public void setCallToActionView(View v) { callToAction = v; }
	public View getCallToActionView() { return callToAction; }
	public void setLogoView(View v) { logo = v; }
	public View getLogoView() { return logo; }
	public void setAdvertiserView(View v) { advertiser = v; }
	public View getAdvertiserView() { return advertiser; }

	/**
	 * This stub ignores the ad, while the real view registers it to track clicks and impressions.
	 */
	public void setNativeAd(NativeAd ad) {}
}
