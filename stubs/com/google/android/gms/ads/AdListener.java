// Stand-in for Google Mobile Ads (not served here): the ad stand-ins never call a listener back.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdLoaded() {}
}
