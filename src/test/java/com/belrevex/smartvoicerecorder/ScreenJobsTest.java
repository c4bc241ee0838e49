/*
 * Covers RecordingActivity's jobs other than playback, each on a freshly built screen. These are
 * the list and recorder panes, the rating prompt counted over starts, the launcher shortcut and
 * the permission rationale. They also include waiting for a Bluetooth headset before recording,
 * and the menu and button links to store and social pages. Preferences and Robolectric's shadows
 * carry state from one screen to the next. Dialogs are answered by pressing buttons on the last
 * one shown, and links are checked through the data Uri of each started intent.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

// RecordingActivity's panes, rating, shortcut, permissions, Bluetooth recording and links
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest extends AppTest {

	private RecordingActivity open() {
		// setup runs create, start and resume, so each call counts as one app start for the rating
		// and shortcut checks.
		return Robolectric.buildActivity(RecordingActivity.class).setup().get();
	}

	// across the pane below its buttons, which would take the touch themselves
	private static void swipe(View view, float fromX, float toX) {
		// Down, a move halfway and up, 50 ms apart at y 400, make a 500 px horizontal drag in 100
		// ms. Whether fromX is left or right of toX decides which pane the gesture hides or
		// restores.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void panesHideAndComeBackByButtonsAndSwipes() {
		RecordingActivity activity = open();
		View list = activity.findViewById(R.id.list_items), recorder = activity.findViewById(R.id.scroller);

		// Hide drops the list pane and shows a restore button. restore_recorder hides the recorder
		// pane, and hide then brings it back.
		activity.findViewById(R.id.hide).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.restore).getVisibility());
		activity.findViewById(R.id.restore).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		activity.findViewById(R.id.restore_recorder).performClick();
		assertEquals(View.GONE, recorder.getVisibility());
		// isShown needs the view and all its parents visible, so this checks that hide is still
		// reachable with the recorder pane gone.
		assertTrue(activity.findViewById(R.id.hide).isShown());
		activity.findViewById(R.id.hide).performClick();
		assertEquals(View.VISIBLE, recorder.getVisibility());

		// On the recorder, a leftward swipe hides the list and a rightward one restores it; on the
		// list the directions are mirrored.
		swipe(recorder, 600, 100);
		assertEquals(View.GONE, list.getVisibility());
		swipe(recorder, 100, 600);
		assertEquals(View.VISIBLE, list.getVisibility());
		swipe(list, 100, 600);
		assertEquals(View.GONE, recorder.getVisibility());
		swipe(list, 600, 100);
		assertEquals(View.VISIBLE, recorder.getVisibility());
	}

	@Test
	public void rateDialogAfterFiveStartsAndShortcutOnTheFirstOnly() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The first five starts show no dialog, and the shortcut broadcast is sent once across all
		// five.
		for (int start = 0; start < 5; start++) {
			open();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		long shortcuts = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, shortcuts);

		// The sixth start shows the prompt, and its negative button sets "prefRateCounter" back to
		// 0.
		open();
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, prefs.getInt("prefRateCounter", -1));

		// With the counter put back to 5 the prompt returns. Its positive button opens the store
		// page and sets "prefForcedRate", after which a start shows no dialog.
		prefs.edit().putInt("prefRateCounter", 5).commit();
		open();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.belrevex.smartvoicerecorder"),
				nextStartedActivity().getData());
		assertTrue(prefs.getBoolean("prefForcedRate", false));
		// Clears the dialogs of earlier starts so the null check sees only what the last start
		// shows.
		ShadowAlertDialog.reset();
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deniedRecordPermissionExplainsAndRetryAsksAgain() {
		// Microphone and storage are denied, and a rationale is due for the microphone.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		RecordingActivity activity = open();
		// the start asks for both, storage last
		assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);

		// A denied microphone result, with the rationale due, opens the "Permission denied"
		// dialog. Its positive button requests the microphone again.
		activity.onRequestPermissionsResult(13, new String[] {Manifest.permission.RECORD_AUDIO},
				new int[] {PackageManager.PERMISSION_DENIED});
		idle();
		AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Permission denied", shadowOf(rationale).getTitle().toString());
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void bluetoothRecordingWaitsForTheHeadset() throws Exception {
		// With Bluetooth recording on, rec is refused until a SCO audio connected broadcast
		// arrives.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefRecordBluetooth", true).commit();
		RecordingActivity activity = open();
		activity.findViewById(R.id.rec).performClick();
		assertEquals("Please check your bluetooth device connection", latestToast());
		// The refusal comes before any service is started, so serviceRunning keeps the false value
		// AppTest set.
		assertFalse(BackgroundRecordingService.serviceRunning);

		app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
		idle();
		// recordWith drives the service directly and writes 4 KiB into its temp file; the saved
		// recording is the service's finalFile.
		File saved = recordWith(activity.findViewById(R.id.rec)).finalFile;
		assertTrue(saved.exists());
	}

	@Test
	public void storeAndSocialLinksOpenTheirPages() {
		RecordingActivity activity = open();
		// Menu item ids are paired by index with the store page each should open.
		int[] menuItems = {3, 4, 6, 7};
		String[] pages = {"apps/details?id=com.ngg.smartcallrecorderfree", "apps/details?id=com.ngg.killervoicerecorder",
				"apps/details?id=com.belrevex.smartvoicerecorder", "search?q=pub:Example Developer"};
		for (int i = 0; i < menuItems.length; i++) {
			activity.onOptionsItemSelected(new RoboMenuItem(menuItems[i]));
			assertEquals("http://play.google.com/store/" + pages[i], nextStartedActivity().getData().toString());
		}
		activity.findViewById(R.id.facebook).performClick();
		assertEquals("http://www.facebook.com/exampledeveloper", nextStartedActivity().getData().toString());
		activity.findViewById(R.id.twitter).performClick();
		assertEquals("http://twitter.com/exampledeveloper", nextStartedActivity().getData().toString());

		activity.onOptionsItemSelected(new RoboMenuItem(2));
		RecorderPreference settings = Robolectric.buildActivity(RecorderPreference.class, nextStartedActivity()).setup().get();
		// proButton opens a store page. Back from Settings starts RecordingActivity and finishes
		// Settings.
		settings.proButton.performClick();
		assertEquals("http://play.google.com/store/apps/details?id=com.ngg.killervoicerecorder",
				nextStartedActivity().getData().toString());
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(RecordingActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}
}
