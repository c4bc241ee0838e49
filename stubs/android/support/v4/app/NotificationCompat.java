// Stand-in for the Android support library's NotificationCompat (not served here), with the members
// this app calls: the builder does its work through android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Builds a notification by handing each setter straight to the platform Notification.Builder.
 */
public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			// Unlike the support library, needs API level 26 for this channel-id constructor.
			builder = new Notification.Builder(context, channelId);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setSubText(CharSequence text) {
			builder.setSubText(text);
			return this;
		}

		public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
			builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
