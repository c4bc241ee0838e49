package com.belrevex.smartvoicerecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// What the tests share: the app, its default recording folder, and the state its classes keep in static fields
public abstract class AppTest {

	Application app;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BackgroundRecordingService.serviceRunning = false;
		BackgroundRecordingService.notificationShown = false;
		ShakeToRecordService.recordingActive = false;
		RecordingActivity.bluetoothConnected = false;
		RecordingActivity.recordButton = null;
		SimpleRecsActivity.recordButton = null;
		SimpleRecsActivity.micAnimation = null;
		SimpleRecsActivity.timerLabel = null;
		RecordingActivity.timerLabel = null;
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

	static String rowText(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).getText().toString();
	}
}
