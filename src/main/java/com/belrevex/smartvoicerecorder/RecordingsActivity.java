package com.belrevex.smartvoicerecorder;

import android.view.KeyEvent;

// Simple mode's list of the recordings: the player's list with no recording open; a tap plays one
public class RecordingsActivity extends RecordingsPlayer {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
