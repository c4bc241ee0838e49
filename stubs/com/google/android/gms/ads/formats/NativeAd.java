// Stand-in for Google Mobile Ads (not served here): a native ad; the stand-in loader never delivers one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

	public abstract static class Image {
		public abstract Drawable getDrawable();
	}
}
