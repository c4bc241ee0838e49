// Stand-in for the Android support library's NotificationCompat (not served here), with the members
// this app calls under their obfuscated names: the builder does its work through android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			builder = new Notification.Builder(context, channelId);
		}

		// small icon
		public Builder a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		// auto cancel
		public Builder a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		// content intent
		public Builder a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		// large icon
		public Builder a(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		// content title
		public Builder a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		// content text
		public Builder b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		// sub text
		public Builder c(CharSequence text) {
			builder.setSubText(text);
			return this;
		}

		public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
			builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
			return this;
		}

		// build
		public Notification a() {
			return builder.build();
		}
	}
}
