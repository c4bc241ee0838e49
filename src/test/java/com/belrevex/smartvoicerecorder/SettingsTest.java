/*
 * Checks that choices made on the RecorderPreference screen reach the code that reads them: file
 * type, shake to record and its thresholds, the recording folder, and the two hiding options.
 * Before each test, openSettings builds the screen and fetches the default shared preferences,
 * where the asserts expect the screen's choices. Rows are tapped by key through click, and later
 * recordings are made through a freshly built RecordingActivity, so they pick up preferences as
 * they stand then. The hiding tests click the same checkbox twice, so the second click undoes the
 * first. The failure tests put a dangling symbolic link where a folder should be, so the move's
 * copy cannot succeed.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

// Settings (RecorderPreference): what it changes is what the recorder reads; shake to record; storage
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Rebuilt before every test, so no test sees another's screen state.
	 */
	RecorderPreference settings;
	SharedPreferences prefs;

	@Before
	public void openSettings() {
		// setup() takes the activity through create, start and resume, so its preference list
		// exists before click reads it.
		settings = Robolectric.buildActivity(RecorderPreference.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	// taps a preference's row, as the user does
	static void click(RecorderPreference settings, String key) {
		// Walks the adapter rather than the visible rows, so a preference is found even if its row
		// is not laid out on screen.
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Category headers and other non-Preference items are skipped, and the match is on
			// key, not on title.
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// A row view is made fresh for the position and passed with its position and id,
				// as a real tap would report them.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				// Lets the work the click posted run, so dialogs, services and toasts it causes
				// exist when the caller checks.
				idle();
				return;
			}
		}
		// A key that is not on the screen fails the test by name, instead of passing without
		// clicking anything.
		throw new AssertionError(key + " is not on the settings screen");
	}

	/**
	 * The activity is built anew on each call, so it reads the preferences as they are when it is
	 * created.
	 */
	private File recordInSmartMode() throws Exception {
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		// recordWith drives the rec button through a whole recording; finalFile is where it was
		// saved.
		return recordWith(activity.findViewById(R.id.rec)).finalFile;
	}

	@Test
	public void fileTypeChosenHereIsWhatTheRecorderWrites() throws Exception {
		// Opens the file-type list dialog, and the second entry is picked from it.
		click(settings, "prefFileType");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// The choice is stored as the string of its position: item 1 becomes "1", which the
		// recorder then turns into an .mp4 file.
		assertEquals("1", prefs.getString("prefFileType", ""));

		assertTrue(recordInSmartMode().getName().endsWith(".mp4"));
	}

	@Test
	public void shakeToRecordStartsAndStopsItsService() {
		// The first click turns the option on, and the second turns it off.
		click(settings, "prefShakeToRecord");
		// getNextStartedService takes the intent off the queue, so each check sees only what that
		// click started or stopped.
		assertEquals(ShakeToRecordService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		click(settings, "prefShakeToRecord");
		assertEquals(ShakeToRecordService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The service's static flag must also be cleared, not only the stop request sent.
		assertFalse(ShakeToRecordService.shakeEnabled);
	}

	@Test
	public void sensitivityTestsSaveTheStartAndStopThresholds() {
		SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		// A shadow accelerometer is added so the sensitivity screen has a sensor to listen to and
		// the events sent below reach it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Each row gives the preference to click, the extra the launched screen must carry, and
		// the key its saved threshold goes to.
		String[][] tests = {{"prefShakeTest", "start", "prefShakeMeter"}, {"prefShakeTestStop", "stop", "prefShakeMeterStop"}};
		for (String[] test : tests) {
			click(settings, test[0]);
			Intent intent = nextStartedActivity();
			assertTrue(intent.hasExtra(test[1]));
			// Built from the captured intent, so the start or stop extra reaches the activity.
			ShakeSensitivityTest sensitivity = Robolectric.buildActivity(ShakeSensitivityTest.class, intent).setup().get();
			((SeekBar) sensitivity.findViewById(R.id.threshold_bar)).setProgress(15);
			// An event of 30 on one axis, against a bar set to 15, must report a passing shake.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {0, 0, 30}).build());
			assertEquals("This shake passes the threshold",
					((TextView) sensitivity.findViewById(R.id.shake_result)).getText().toString());
			// Saving stores the bar's value, 15, under the row's key and closes the screen.
			sensitivity.findViewById(R.id.save_sensitivity).performClick();
			assertEquals(15, prefs.getInt(test[2], 0));
			assertTrue(sensitivity.isFinishing());
		}
	}

	@Test
	public void chosenFolderTakesTheNextRecordingAndResetReturnsToTheDefault() throws Exception {
		// The folder is made first so the browser can list it.
		File chosen = new File(Environment.getExternalStorageDirectory(), "Voice Notes");
		chosen.mkdirs();
		// The browser opens at the storage root, with ".." as its first entry for going up.
		settings.browseButton.performClick();
		ShadowAlertDialog browser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), browser.getTitle().toString());
		assertEquals("..", browser.getItems()[0].toString());
		// The entry is found by name, since the order of the other entries is not fixed.
		browser.clickOnItem(java.util.Arrays.asList(browser.getItems()).indexOf("Voice Notes"));
		pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);

		// Confirming must update three things: the stored path, the folder label, and where the
		// next recording lands.
		assertEquals(chosen.getAbsolutePath(), prefs.getString("prefChosenDir", ""));
		assertEquals(chosen.getAbsolutePath(), settings.dirView.getText().toString());
		assertEquals(chosen, recordInSmartMode().getParentFile());

		// Reset stores the default recording folder again.
		settings.resetButton.performClick();
		assertEquals(recordingDir(), new File(prefs.getString("prefChosenDir", "")));
	}

	@Test
	public void hideFromPlayersAddsAndRemovesNomedia() {
		// The marker file is looked for in the default recording folder.
		File nomedia = new File(recordingDir(), ".nomedia");
		click(settings, "prefHideFromPlayers");
		assertTrue(nomedia.exists());
		click(settings, "prefHideFromPlayers");
		assertFalse(nomedia.exists());
	}

	@Test
	public void hideFromFileManagersMovesRecordingsToTheHiddenFolderAndBack() throws Exception {
		// A 4096-byte recording, which the list later shows as "4 KB".
		File recording = writeRecording("Diary.3gp", 4096);
		// The hidden folder lies in the app's own data area on external storage, and its name
		// starts with a dot.
		File hidden = new File(Environment.getExternalStorageDirectory(), "Android/data/com.belrevex.smartvoicerecorder/.kvr");

		click(settings, "prefHideFromManagers");
		assertTrue(((CheckBoxPreference) settings.findPreference("prefHideFromManagers")).isChecked());
		assertFalse(recording.exists());
		assertTrue(new File(hidden, "Diary.3gp").exists());
		// While hidden, the label shows the word "Hidden" instead of a path.
		assertEquals("Hidden", settings.dirView.getText().toString());
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		ListView list = activity.getListView();
		assertEquals("Diary.3gp", rowText(list, 0));
		// The second line of the row begins with the size, 4096 bytes shown as "4 KB, ".
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text2)).getText().toString().startsWith("4 KB, "));
		// While hiding is on, new recordings go straight to the hidden folder.
		File newRecording = recordWith(activity.findViewById(R.id.rec)).finalFile;
		assertEquals(hidden, newRecording.getParentFile());

		// Unhiding brings back the old recording and the one made while hidden, and leaves nothing
		// behind.
		click(settings, "prefHideFromManagers");
		assertTrue(recording.exists());
		assertTrue(new File(recordingDir(), newRecording.getName()).exists());
		assertFalse(new File(hidden, "Diary.3gp").exists());
	}

	// a link to a place that isn't there: no folder can be made where it stands, so nothing can be copied there
	static void linkToNowhere(File place) throws Exception {
		// Only the parent is made; the link itself points into a gone/away path that never exists.
		place.getParentFile().mkdirs();
		Files.createSymbolicLink(place.toPath(), new File(place.getParentFile(), "gone/away").toPath());
	}

	@Test
	public void aMoveWhoseCopyFailsKeepsTheRecordingsAndSaysSo() throws Exception {
		File recording = writeRecording("Diary.3gp", 4096);
		// The link stands where the hidden folder would be, so the move to it fails.
		linkToNowhere(new File(Environment.getExternalStorageDirectory(), "Android/data/com.belrevex.smartvoicerecorder/.kvr"));
		click(settings, "prefHideFromManagers");
		// A failed copy must leave the source in place, and a toast must say so.
		assertTrue(recording.exists());
		assertEquals("Recordings could not be moved", latestToast());
	}

	@Test
	public void aMoveBackWhoseCopyFailsKeepsTheHiddenRecordingsAndSaysSo() throws Exception {
		writeRecording("Diary.3gp", 4096);
		// The first move succeeds, so the recording is now only in the hidden folder.
		click(settings, "prefHideFromManagers");
		File hiddenRecording = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.belrevex.smartvoicerecorder/.kvr/Diary.3gp");
		assertTrue(hiddenRecording.exists());
		// Only then is the default folder replaced by a dangling link, so the move back fails.
		linkToNowhere(recordingDir());
		click(settings, "prefHideFromManagers");
		assertTrue(hiddenRecording.exists());
		assertEquals("Recordings could not be moved", latestToast());
	}
}
