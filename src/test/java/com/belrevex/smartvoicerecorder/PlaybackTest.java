/*
 * Exercises RecordingActivity's list and player against two 4 KiB files written into the recording
 * folder before each test. AppTest's media info provider makes every source report 60000 ms.
 * Tapping a row loads that recording into activity.player. The play, stop, delete and delete-all
 * controls then act on it while the labels, seek bar, play icon and list rows are checked.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.time.Duration;

// RecordingActivity's list of recordings: playing, searching and deleting them
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTest {

	RecordingActivity activity;
	ListView list;
	File first, second;

	@Before
	public void openWithTwoRecordings() throws Exception {
		first = writeRecording("Interview.3gp", 4096);
		second = writeRecording("Lecture.mp4", 4096);
		activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		list = activity.findViewById(android.R.id.list);
	}

	/**
	 * Rows are found by their text so the tests don't depend on the order the folder lists files
	 * in; a missing name fails the test.
	 */
	private int rowOf(String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list, i).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/**
	 * Reads the resource id the button's drawable was created from, which is how the assertions
	 * tell the play icon from the pause icon.
	 */
	private int playIcon() {
		return shadowOf(((ImageButton) activity.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tapPlaysAndPlayPausesResumesSeeksAndStops() {
		list.performItemClick(null, rowOf("Lecture.mp4"), 0);
		// Advancing the clock 1.5 s lets playback and the activity's updates run. Rounding down to
		// whole seconds, 1500 ms reads "0:01", and 1500*100/60000 gives progress 2, hence the
		// check for a value above 0.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertTrue(activity.player.mediaPlayer.isPlaying());
		assertEquals("Lecture.mp4", label(R.id.recording_name));
		assertEquals(R.drawable.pause, playIcon());
		assertEquals("1:00", label(R.id.songTotalDurationLabel));
		assertEquals("0:01", label(R.id.songCurrentDurationLabel));
		SeekBar seekBar = activity.findViewById(R.id.songProgressBar);
		assertTrue(seekBar.getProgress() > 0);

		seekBar.setProgress(50);
		// The test calls onStopTrackingTouch as the end of a drag would and expects the seek to
		// happen there. Progress 50 of 60000 ms is 50*60000/100 = 30000 ms, hence the lower bound.
		activity.onStopTrackingTouch(seekBar);
		idle();
		assertTrue(activity.player.mediaPlayer.getCurrentPosition() >= 30000);

		activity.findViewById(R.id.play).performClick();
		assertFalse(activity.player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, playIcon());
		activity.findViewById(R.id.play).performClick();
		assertTrue(activity.player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, playIcon());

		activity.findViewById(R.id.stop).performClick();
		assertEquals("0:00", label(R.id.songTotalDurationLabel));
		assertEquals("0:00", label(R.id.songCurrentDurationLabel));
		assertEquals(0, seekBar.getProgress());
		assertEquals(R.drawable.play, playIcon());
	}

	@Test
	public void searchListsMatchesOrSaysWhy() {
		TextView searchEdit = activity.findViewById(R.id.search_rec_edit);
		// Matching ignores case: "lect" finds "Lecture.mp4" and leaves out "Interview.3gp".
		searchEdit.setText("lect");
		activity.findViewById(R.id.search_rec_button).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lecture.mp4", rowText(list, 0));

		searchEdit.setText("holiday");
		activity.findViewById(R.id.search_rec_button).performClick();
		idle();
		// A miss still leaves one row, the "No result found!" message, so a count of 1 alone does
		// not mean a hit.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("No result found!", rowText(list, 0));

		searchEdit.setText("");
		activity.findViewById(R.id.search_rec_button).performClick();
		// An empty query is refused with a toast.
		assertEquals("Type something", latestToast());
	}

	@Test
	public void deleteOneAfterConfirmingThenTheRest() {
		list.performItemClick(null, rowOf("Interview.3gp"), 0);
		activity.findViewById(R.id.delete).performClick();
		// Cancelling the confirmation leaves the file on disk. Confirming deletes it, drops its
		// row and switches the shown name to the recording that remains.
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(first.exists());

		activity.findViewById(R.id.delete).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(first.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lecture.mp4", rowText(list, 0));
		assertEquals("Lecture.mp4", label(R.id.recording_name));
	}

	@Test
	public void deleteAllFromTheMenuAndFromTheButton() throws Exception {
		// Menu item 8 and the delete_all button both ask for confirmation and empty the folder
		// once confirmed. A fresh file is written between the two, since the first pass leaves
		// nothing to delete.
		activity.onOptionsItemSelected(new RoboMenuItem(8));
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, recordingDir().list().length);
		assertEquals("Success, All recordings deleted", latestToast());

		writeRecording("Note.amr", 4096);
		activity.findViewById(R.id.delete_all).performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, recordingDir().list().length);
		// With the folder empty, the name label shows the empty-list message instead of a file
		// name.
		assertEquals("No voice recording", label(R.id.recording_name));
	}
}
