/*
 * Checks simple mode: starting there, what its big button and menu open, and the way back to smart
 * mode. Before each test, the simple-mode flag is stored, then RecordingActivity is built; it must
 * finish at once and hand over to SimpleRecsActivity, which is built from the intent it started.
 * Menu entries are driven by item id through RoboMenuItem, and buttons by clicks. Each step is
 * checked by taking the next started intent and comparing its target class or web address.
 * Playback is checked by building RecordingsPlayer from that intent and asking its media player
 * whether it is playing.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

// Simple mode: SimpleRecsActivity, its recordings list (RecordingsActivity) and the way back to smart mode
@RunWith(RobolectricTestRunner.class)
public class SimpleModeTest extends AppTest {

	/**
	 * Replaced in some tests by a newly built activity once preferences have changed.
	 */
	SimpleRecsActivity simple;

	/**
	 * A single back key-down event, passed to onKeyDown together with its key code.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Before
	public void startInSimpleMode() {
		// commit() writes synchronously, so the RecordingActivity built next already sees simple
		// mode.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefSimpleMode", true).commit();
		RecordingActivity smart = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		// In simple mode the smart screen closes at once and only passes control on.
		assertTrue(smart.isFinishing());
		Intent intent = nextStartedActivity();
		assertEquals(SimpleRecsActivity.class.getName(), intent.getComponent().getClassName());
		simple = Robolectric.buildActivity(SimpleRecsActivity.class, intent).setup().get();
	}

	/**
	 * Expects an explicit intent; one without a component would make getComponent() return null
	 * and this call throw.
	 */
	private String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void switchToSmartModeFromTheMenu() {
		// Menu item id 1 is the switch to smart mode.
		simple.onOptionsItemSelected(new RoboMenuItem(1));
		// Read with a default of true, so the assert passes only if false was really written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefSimpleMode", true));
		// Built from the started intent; with the flag now off, the smart screen stays open.
		RecordingActivity smart = Robolectric.buildActivity(RecordingActivity.class, nextStartedActivity()).setup().get();
		assertFalse(smart.isFinishing());
	}

	@Test
	public void bigButtonRecordsAndAutoPlayOpensTheNewFileInTheChosenFolder() throws Exception {
		// A sibling of the default recording folder, so only the stored choice can send the file
		// there.
		File chosen = new File(recordingDir().getParentFile(), "Chosen");
		chosen.mkdirs();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefAutoPlayRec", true)
				.putString("prefChosenDir", chosen.getAbsolutePath()).commit();
		// Rebuilt after the preferences change, since the old activity read them when it was
		// created.
		simple = Robolectric.buildActivity(SimpleRecsActivity.class).setup().get();
		File saved = recordWith(simple.findViewById(R.id.rec)).finalFile;
		assertEquals(chosen, saved.getParentFile());
		// Auto-play opens the player on the new file, passing its path as the filePath extra.
		Intent play = nextStartedActivity();
		assertEquals(RecordingsPlayer.class.getName(), started(play));
		assertEquals(saved, new File(play.getStringExtra("filePath")));
		RecordingsPlayer player = Robolectric.buildActivity(RecordingsPlayer.class, play).setup().get();
		assertTrue(player.player.mediaPlayer.isPlaying());

		// Now that a recording exists, the recordings button opens the list instead of showing a
		// toast.
		simple = Robolectric.buildActivity(SimpleRecsActivity.class).setup().get();
		simple.findViewById(R.id.recs).performClick();
		assertEquals(RecordingsActivity.class.getName(), started(nextStartedActivity()));
	}

	@Test
	public void recordingsButtonListsThemAndBackReturnsToTheList() throws Exception {
		// With no recordings, the button only shows a toast and starts nothing.
		simple.findViewById(R.id.recs).performClick();
		assertEquals("No voice recording", latestToast());
		assertNull(nextStartedActivity());

		File recording = writeRecording("Groceries.3gp", 4096);
		simple.findViewById(R.id.recs).performClick();
		Intent listIntent = nextStartedActivity();
		assertEquals(RecordingsActivity.class.getName(), started(listIntent));
		RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class, listIntent).setup().get();
		ListView list = recordings.findViewById(android.R.id.list);
		assertEquals("Groceries.3gp", rowText(list, 0));

		// A null view is enough, since the listener is used only with the position.
		list.performItemClick(null, 0, 0);
		Intent play = nextStartedActivity();
		assertEquals(recording, new File(play.getStringExtra("filePath")));
		RecordingsPlayer player = Robolectric.buildActivity(RecordingsPlayer.class, play).setup().get();
		assertTrue(player.player.mediaPlayer.isPlaying());

		// Back from the player reopens the recordings list, and back from the list closes it
		// without starting anything.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		recordings = Robolectric.buildActivity(RecordingsActivity.class, nextStartedActivity()).setup().get();
		recordings.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(recordings.isFinishing());
		assertNull(nextStartedActivity());
	}

	@Test
	public void tracksButtonOpensTheTrackBrowser() {
		// The tracks button opens the track browser.
		simple.findViewById(R.id.tracks).performClick();
		assertEquals(AudioBrowser.class.getName(), started(nextStartedActivity()));
	}

	@Test
	public void menuAndButtonsOpenSettingsRequestsAndPages() {
		// Menu ids 2 and 4 open the settings and feedback screens.
		simple.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(RecorderPreference.class.getName(), started(nextStartedActivity()));
		simple.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals(Feedback.class.getName(), started(nextStartedActivity()));
		// Paired by index: menu id 3 goes with the first page, 5 with the second and 6 with the
		// third.
		int[] menuItems = {3, 5, 6};
		String[] pages = {"apps/details?id=com.ngg.smartcallrecorderfree",
				"apps/details?id=com.belrevex.smartvoicerecorder", "search?q=pub:Example Apps"};
		for (int i = 0; i < menuItems.length; i++) {
			simple.onOptionsItemSelected(new RoboMenuItem(menuItems[i]));
			assertEquals("http://play.google.com/store/" + pages[i], nextStartedActivity().getData().toString());
		}
		// The two social buttons each open their own page.
		simple.findViewById(R.id.facebook).performClick();
		assertEquals("http://www.facebook.com/examplestudio", nextStartedActivity().getData().toString());
		simple.findViewById(R.id.twitter).performClick();
		assertEquals("http://twitter.com/examplestudio", nextStartedActivity().getData().toString());
	}
}
