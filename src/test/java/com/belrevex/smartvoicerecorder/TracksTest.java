/*
 * Checks browsing and searching the device's music tracks, both in AudioBrowser and in
 * RecordingActivity's tracks mode. Before each test, TestMediaProvider is registered as "media"
 * and filled with three tracks: two by one artist on the album Weather, and one by another artist
 * on Highways. Only rain_song.mp3 is written as a real file, so it is the track that is played.
 * Searches set the text and a spinner option through searchBy, then read the list's rows.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

// The device's music tracks, browsed and searched in AudioBrowser and in RecordingActivity's Tracks mode
@RunWith(RobolectricTestRunner.class)
public class TracksTest extends AppTest {

	/**
	 * The only track that exists on disk.
	 */
	File rainSong;

	@Before
	public void fillTheMusicLibrary() throws Exception {
		// Registered before any activity is built, so the activities' queries reach it.
		TestMediaProvider library = Robolectric.setupContentProvider(TestMediaProvider.class, "media");
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		rainSong = new File(music, "rain_song.mp3");
		writeBytes(rainSong, 4096);
		library.addTrack("Rain Song", "Blue Sky", "Weather", rainSong.getAbsolutePath());
		library.addTrack("Sun Song", "Blue Sky", "Weather", new File(music, "sun_song.mp3").getAbsolutePath());
		library.addTrack("Night Drive", "Road Band", "Highways", new File(music, "night_drive.mp3").getAbsolutePath());
	}

	/**
	 * Sets the text before the option, then lets posted work run; the callers read the list only
	 * after this returns.
	 */
	private static void searchBy(Activity screen, String text, int option) {
		((TextView) screen.findViewById(R.id.editText1)).setText(text);
		((Spinner) screen.findViewById(R.id.spinner)).setSelection(option);
		idle();
	}

	@Test
	public void audioBrowserAlbumsTracksSearchAndPlayer() {
		AudioBrowser browser = Robolectric.buildActivity(AudioBrowser.class).setup().get();
		ListView list = browser.findViewById(android.R.id.list);
		// All three tracks are listed at first.
		assertEquals(3, list.getAdapter().getCount());

		browser.findViewById(R.id.externalAlbum).performClick();
		// The album view has one row per album: Weather and Highways.
		assertEquals(2, list.getAdapter().getCount());
		// The views have no ORDER BY, so Weather's position is looked up instead of assumed.
		int weather = rowText(list, 0).equals("Weather") ? 0 : 1;
		list.performItemClick(null, weather, 0);
		// Opening Weather lists its two tracks by file name.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("rain_song.mp3", rowText(list, 0));

		list.performItemClick(null, 0, 0);
		Intent play = nextStartedActivity();
		assertEquals(rainSong.getAbsolutePath(), play.getStringExtra("filePath"));
		// The player is told the track came from the tracks list, and the browser closes.
		assertTrue(play.hasExtra("fromTracks"));
		assertTrue(browser.isFinishing());
		RecordingsPlayer player = Robolectric.buildActivity(RecordingsPlayer.class, play).setup().get();
		assertTrue(player.player.mediaPlayer.isPlaying());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		// Back from a track only closes the player, unlike back from a recording, which reopens
		// the recordings list.
		assertNull(nextStartedActivity());

		browser = Robolectric.buildActivity(AudioBrowser.class).setup().get();
		list = browser.findViewById(android.R.id.list);
		// Option 1 with empty text matches all three tracks, and "rain" narrows them to one.
		searchBy(browser, "", 1);
		assertEquals(3, list.getAdapter().getCount());
		searchBy(browser, "rain", 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Rain Song", rowText(list, 0));
		// a search that finds nothing leaves the shown list working
		searchBy(browser, "snow", 1);
		// The earlier result stays shown, and clicking it still opens a list headed by
		// rain_song.mp3.
		assertEquals("Rain Song", rowText(list, 0));
		list.performItemClick(null, 0, 0);
		assertEquals("rain_song.mp3", rowText(list, 0));
	}

	@Test
	public void recordingActivityTracksModePlaysATrackAndReturnsToRecordings() throws Exception {
		// A recording is written so the recordings list has a row to come back to.
		writeRecording("Interview.3gp", 4096);
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		ListView list = activity.findViewById(android.R.id.list);

		// Tracks mode shows the track controls and lists the three tracks.
		activity.findViewById(R.id.tracks).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.music_track_items).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Option 3 with "road" leaves one row, showing the artist Road Band.
		searchBy(activity, "road", 3);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Road Band", rowText(list, 0));

		activity.findViewById(R.id.externalAlbum).performClick();
		// Weather is found as before and opened, then its first track is played by the activity's
		// own player, not a separate screen.
		int weather = rowText(list, 0).equals("Weather") ? 0 : 1;
		list.performItemClick(null, weather, 0);
		list.performItemClick(null, 0, 0);
		assertEquals("rain_song.mp3", ((TextView) activity.findViewById(R.id.recording_name)).getText().toString());
		assertTrue(activity.player.mediaPlayer.isPlaying());
		activity.findViewById(R.id.share).performClick();
		// Share opens a chooser; the wrapped send intent's stream URI must point to the track
		// file.
		Intent send = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(rainSong.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// Back in recordings mode the track controls are hidden and the recording is listed again.
		activity.findViewById(R.id.recs).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.music_track_items).getVisibility());
		assertEquals("Interview.3gp", rowText(list, 0));
	}
}
