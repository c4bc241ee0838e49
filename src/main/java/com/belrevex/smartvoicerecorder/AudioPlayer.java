package com.belrevex.smartvoicerecorder;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

// Plays one recording or track over android.media.MediaPlayer
public class AudioPlayer {

	public MediaPlayer mediaPlayer;

	public AudioPlayer(FileDescriptor fd) throws IOException {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(fd);
			mediaPlayer.prepare();
		} catch (IOException e) {
			// a failed setDataSource or prepare must not leave a native player held, so it is
			// released and the same IOException rethrown
			mediaPlayer.release();
			throw e;
		}
	}

	// starts playback, or resumes it after a pause
	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		mediaPlayer.stop();
	}

	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}
}
