package com.belrevex.smartvoicerecorder;

// One row of the recordings list: a recording's file name, or a message such as "No voice recording"
public class RecordingItem {

	private final String name;

	// the list reads a recording's detail from its file; the callers pass none
	public RecordingItem(String name, String detail) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
