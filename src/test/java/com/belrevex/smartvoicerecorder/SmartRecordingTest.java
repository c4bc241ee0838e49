/*
 * Tests smart mode's recording end to end from the rec button of RecordingActivity, using helpers
 * that return the BackgroundRecordingService doing the work. The first test lets three seconds
 * pass on the timer, then sets back the service's start time so the saved name carries a fixed
 * duration of 10 sec. It then checks the file, the list row, the selection and the completion
 * notification. The second test swaps in a MediaRecorder shadow whose prepare always throws, to
 * check cleanup and the message shown. The third registers TestMediaProvider under "media" to see
 * the saved file added to the audio table and played.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Smart mode's recording: the rec button, BackgroundRecordingService and what a saved recording shows
@RunWith(RobolectricTestRunner.class)
public class SmartRecordingTest extends AppTest {

	@Test
	public void recButtonRecordsSavesListsAndNotifies() throws Exception {
		// Under Robolectric, SystemClock.sleep advances the test clock rather than blocking.
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();

		BackgroundRecordingService service = startRecordingWith(activity.findViewById(R.id.rec));
		SystemClock.sleep(3000);
		TextView timer = activity.findViewById(R.id.timer);
		// Runs at most ten queued main-thread tasks, stopping once the timer shows three seconds;
		// a timer that never updates then fails the assert instead of looping forever.
		for (int task = 0; task < 10 && !timer.getText().toString().equals("00:03"); task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("00:03", timer.getText().toString());
		// Setting the start ten seconds back fixes the duration part of the name at 10 sec,
		// whatever real time passed.
		service.startTime = System.currentTimeMillis() - 10000;
		stopRecordingWith(activity.findViewById(R.id.rec), service);

		File saved = service.finalFile;
		assertTrue(saved.exists());
		assertEquals(recordingDir(), saved.getParentFile());
		// The pattern wants two-digit, two-digit and four-digit date groups, then hour-minute and
		// an AM or PM marker in any case; the name is printed if the match fails.
		assertTrue(saved.getName(), saved.getName().matches(
				"Smart Voice Recording\\. Timestamp- \\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d-[AaPp][Mm]\\. Duration- 10 sec\\.3gp"));
		ListView list = activity.findViewById(android.R.id.list);
		// The new file heads the list and is also the activity's selection.
		assertEquals(saved.getName(), rowText(list, 0));
		assertEquals(saved.getName(), activity.selectedName);
		// The completion notification is looked up under id 1101.
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1101);
		assertEquals("Recording Completed", done.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("LISTEN", done.actions[0].title.toString());
		// The LISTEN action's pending intent carries the saved file's path as its filePath extra.
		assertEquals(saved, new File(shadowOf(done.actions[0].actionIntent).getSavedIntent().getStringExtra("filePath")));
	}

	// a microphone that can't be had: every recorder fails to prepare
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		/**
		 * Collects each recorder whose prepare ran, so the test can check how many were tried and
		 * that each was released.
		 */
		static final List<BusyMicrophone> recorders = new ArrayList<>();

		@Implementation
		@Override
		protected void prepare() {
			// Stored before the throw, so even the failing recorder is counted.
			recorders.add(this);
			throw new IllegalStateException("microphone in use");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aRecordingThatCannotStartReleasesItsRecordersAndSaysSo() {
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		startRecordingWith(activity.findViewById(R.id.rec));

		// Two recorders mean the fallback was tried after the first failed.
		assertEquals(2, BusyMicrophone.recorders.size());	// the chosen recorder, then the safe one
		for (BusyMicrophone recorder : BusyMicrophone.recorders) {
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		}
		assertEquals("Couldn't start recording", latestToast());
		// After the failure, the service must not be left marked as running.
		assertFalse(BackgroundRecordingService.serviceRunning);
	}

	@Test
	public void savedRecordingJoinsTheMusicLibraryAndPlaysWhenAsked() throws Exception {
		// Registered under the "media" authority, so the audio content URIs reach this provider.
		TestMediaProvider library = Robolectric.setupContentProvider(TestMediaProvider.class, "media");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("prefInsertIntoMediaStore", true).putBoolean("prefAutoPlayRec", true).commit();
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();

		File saved = recordWith(activity.findViewById(R.id.rec)).finalFile;

		Cursor row = library.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
				new String[] {saved.getAbsolutePath()}, null);
		assertEquals(1, row.getCount());
		assertTrue(activity.player.mediaPlayer.isPlaying());
	}
}
