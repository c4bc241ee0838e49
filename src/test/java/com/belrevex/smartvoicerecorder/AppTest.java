package com.belrevex.smartvoicerecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// What the tests share: the app, its default recording folder, the state its classes keep in static
// fields, and the device parts Robolectric leaves to the test (storage, media info, the microphone)
public abstract class AppTest {

	Application app;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// every source reports 60000 ms, so a track shows "1:00" as its duration
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// AsyncTask work runs at once on the caller, so its result is there when the click returns
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// these statics outlive a test in the same process, so one test's recording or UI state
		// would leak into the next
		BackgroundRecordingService.serviceRunning = false;
		BackgroundRecordingService.notificationShown = false;
		ShakeToRecordService.recordingActive = false;
		ShakeToRecordService.notificationShown = false;
		RecordingActivity.bluetoothConnected = false;
		RecordingActivity.recordButton = null;
		RecordingActivity.timerLabel = null;
		SimpleRecsActivity.bluetoothConnected = false;
		SimpleRecsActivity.recordButton = null;
		SimpleRecsActivity.micAnimation = null;
		SimpleRecsActivity.timerLabel = null;
	}

	static File recordingDir() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.belrevex.smartvoicerecorder/SmartVoiceRecordings");
	}

	// a recording of the given size in the default recording folder
	static File writeRecording(String name, int bytes) throws IOException {
		File dir = recordingDir();
		dir.mkdirs();
		File file = new File(dir, name);
		writeBytes(file, bytes);
		return file;
	}

	// stands in for the microphone, which writes nothing under Robolectric
	static void writeBytes(File file, int bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}

	// presses the rec button and runs the service the screen starts; its timer keeps the main
	// looper busy while it records, so the service is driven directly
	BackgroundRecordingService startRecordingWith(View recButton) {
		BackgroundRecordingService service = Robolectric.buildService(BackgroundRecordingService.class).create().get();
		// binding to the service returns this instance's binder and connects at once, so the
		// screen talks to the service the test holds
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundRecordingService.class), service.onBind(null));
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
		recButton.performClick();
		// the service is started by hand with the intent the screen asked for, as startId 1
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		return service;
	}

	// records 4 KiB in place of the microphone and presses rec again
	static void stopRecordingWith(View recButton, BackgroundRecordingService service) throws IOException {
		// 4096 bytes go to tempFile before the second press, so stopping has a recording to save
		writeBytes(service.tempFile, 4096);
		recButton.performClick();
		idle();
	}

	BackgroundRecordingService recordWith(View recButton) throws IOException {
		BackgroundRecordingService service = startRecordingWith(recButton);
		stopRecordingWith(recButton, service);
		return service;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String rowText(ListView list, int position) {
		// a null convertView makes the adapter build a fresh row for the position
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).getText().toString();
	}

	static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// presses a button of the dialog shown last
	static void pressDialogButton(int whichButton) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(whichButton).performClick();
		// runs what the press posted to the main looper before the test checks its effect
		idle();
	}

	Intent nextStartedActivity() {
		return shadowOf(app).getNextStartedActivity();
	}
}
