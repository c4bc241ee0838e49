package com.belrevex.smartvoicerecorder;

// Time labels and seek bar positions of the players
public class TimeFormatter {

	// "m:ss", or "h:mm:ss" from an hour on
	public String formatTime(long ms) {
		long totalSeconds = ms / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	// the seek bar's progress (0 to 100) at a position
	public int getProgressPercentage(long currentMs, long totalMs) {
		if (totalMs <= 0) {
			return 0;
		}
		return (int) (currentMs * 100 / totalMs);
	}

	// the position in ms that a seek bar's progress (0 to 100) stands for
	public int progressToPosition(int progress, int totalMs) {
		return (int) ((long) progress * totalMs / 100);
	}
}
