/*
 * Each test starts from one 4 KiB recording that the setup taps in RecordingActivity's list. It
 * then drives the share, edit and request-feature paths through the intents they start. Each
 * opened screen is built from its intent, so the extras that RecordingActivity, EditRecording and
 * Feedback pass on are what the assertions check.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

// What RecordingActivity does with the shown recording, and the request of a feature
@RunWith(RobolectricTestRunner.class)
public class RecordingActionsTest extends AppTest {

	RecordingActivity activity;
	File recording;

	@Before
	public void showOneRecording() throws Exception {
		recording = writeRecording("Interview.3gp", 4096);
		activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		ListView list = activity.findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		// The row tap starts an activity too; taking that intent here keeps it from being read as
		// the result of a test's first action.
		nextStartedActivity();
	}

	@Test
	public void shareSendsTheContentUriOnlineAndSaysWhyOffline() throws Exception {
		// New contents let the read-back below show that the shared Uri reaches this very file.
		Files.write(recording.toPath(), "spoken words".getBytes());
		activity.findViewById(R.id.share).performClick();
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The Uri is the provider authority followed by the file's absolute path, and opening it
		// through the content resolver returns the file's bytes.
		assertEquals(Uri.parse("content://com.belrevex.smartvoicerecorder.provider" + recording.getAbsolutePath()), shared);
		try (InputStream in = app.getContentResolver().openInputStream(shared)) {
			assertEquals("spoken words", new String(in.readAllBytes()));
		}

		// once all are deleted there is nothing to share
		activity.findViewById(R.id.delete_all).performClick();
		pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success, All recordings deleted", latestToast());
		activity.findViewById(R.id.share).performClick();
		assertNull(nextStartedActivity());
		assertEquals("Please select a recording to share", latestToast());

		// With no active network the internet message appears even though no recording is
		// selected, so connectivity is checked before the selection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.share).performClick();
		assertNull(nextStartedActivity());
		assertEquals("Please connect to the internet to share", latestToast());
	}

	@Test
	public void editRenamesTheRecordingKeepingItsExtension() {
		activity.findViewById(R.id.edit_recording).performClick();
		Intent edit = nextStartedActivity();
		assertEquals(EditRecording.class.getName(), edit.getComponent().getClassName());
		EditRecording editor = Robolectric.buildActivity(EditRecording.class, edit).setup().get();
		TextView name = editor.findViewById(R.id.edit_name);
		// The editor shows the name without its extension, and the saved file gets ".3gp" back
		// without the user typing it.
		assertEquals("Interview", name.getText().toString());

		name.setText("");
		editor.findViewById(R.id.save_name).performClick();
		// An empty name is refused with a toast, and the file stays where it was.
		assertEquals("Please type a name", latestToast());
		assertTrue(recording.exists());

		name.setText("Job interview");
		editor.findViewById(R.id.save_name).performClick();
		// The new name may contain a space, and the file stays in the recording folder.
		File renamed = new File(recordingDir(), "Job interview.3gp");
		assertFalse(recording.exists());
		assertTrue(renamed.exists());
		Intent back = nextStartedActivity();
		// EditRecording hands back the renamed file's absolute path. The RecordingActivity built
		// from that intent lists and shows the new name.
		assertEquals(renamed.getAbsolutePath(), back.getStringExtra("filePath"));
		RecordingActivity reopened = Robolectric.buildActivity(RecordingActivity.class, back).setup().get();
		assertEquals("Job interview.3gp", rowText(reopened.findViewById(android.R.id.list), 0));
		assertEquals("Job interview.3gp", ((TextView) reopened.findViewById(R.id.recording_name)).getText().toString());
	}

	@Test
	public void requestFeatureSendsTheTypedRequest() {
		// Menu item 5 opens Feedback. Sending with empty text starts nothing and shows a toast.
		activity.onOptionsItemSelected(new RoboMenuItem(5));
		Feedback feedback = Robolectric.buildActivity(Feedback.class, nextStartedActivity()).setup().get();
		feedback.findViewById(R.id.send_feedback).performClick();
		assertNull(nextStartedActivity());
		assertEquals("Please type your request", latestToast());

		((TextView) feedback.findViewById(R.id.feedback_text)).setText("Record in stereo");
		feedback.findViewById(R.id.send_feedback).performClick();
		// The send intent is read from the started intent's EXTRA_INTENT, as for a chooser. The
		// typed text becomes EXTRA_TEXT, with a fixed subject.
		Intent send = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Record in stereo", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Smart Voice Recorder - Feature Request", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
