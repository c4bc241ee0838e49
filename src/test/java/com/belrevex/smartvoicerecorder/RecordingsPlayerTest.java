/*
 * Opens RecordingsPlayer on the first of two recordings through the "filePath" and "file" extras,
 * and checks it starts playing that file at once. Moving to another recording, by a tap or after a
 * delete, starts a screen carrying that file's extras and finishes this one. The tests therefore
 * follow the started intent and build the next screen from it.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

// RecordingsPlayer: plays the file it is given and lists the recordings
@RunWith(RobolectricTestRunner.class)
public class RecordingsPlayerTest extends AppTest {

	File first, second;
	RecordingsPlayer player;
	ListView list;

	@Before
	public void playFirst() throws Exception {
		first = writeRecording("Interview.3gp", 4096);
		second = writeRecording("Lecture.mp4", 4096);
		player = Robolectric.buildActivity(RecordingsPlayer.class, playerIntent(first)).setup().get();
		list = player.findViewById(android.R.id.list);
	}

	private Intent playerIntent(File file) {
		// Passes the full path and the bare name as separate extras, the same pair EditRecording
		// sends back.
		return new Intent(app, RecordingsPlayer.class).putExtra("filePath", file.getAbsolutePath()).putExtra("file", file.getName());
	}

	@Test
	public void playsTheGivenFileListsAllAndPlaysATappedOne() {
		assertTrue(player.player.mediaPlayer.isPlaying());
		assertEquals("Interview.3gp", ((TextView) player.findViewById(R.id.rec_info)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		player.findViewById(R.id.play).performClick();
		assertFalse(player.player.mediaPlayer.isPlaying());
		player.findViewById(R.id.play).performClick();
		assertTrue(player.player.mediaPlayer.isPlaying());

		// The folder's listing order isn't fixed, so the Lecture row is picked by its text.
		int lecture = rowText(list, 0).equals("Lecture.mp4") ? 0 : 1;
		list.performItemClick(null, lecture, 0);
		Intent next = nextStartedActivity();
		// Both sides are compared as absolute Files, so a path given in another form still matches
		// the written file.
		assertEquals(second.getAbsolutePath(), new File(next.getStringExtra("filePath")).getAbsolutePath());
		assertTrue(player.isFinishing());
	}

	@Test
	public void deleteOneMovesToTheNextThenDeleteAllEmptiesTheFolder() {
		player.findViewById(R.id.delete_rec).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(first.exists());
		Intent next = nextStartedActivity();
		// After the playing file is deleted, the next screen is handed the recording that remains.
		assertEquals("Lecture.mp4", next.getStringExtra("file"));

		player = Robolectric.buildActivity(RecordingsPlayer.class, next).setup().get();
		player.findViewById(R.id.delete_all).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, recordingDir().list().length);
		// With nothing left to play, delete all finishes the player.
		assertTrue(player.isFinishing());
	}
}
