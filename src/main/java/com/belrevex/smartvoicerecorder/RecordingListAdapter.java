/*
 * Fills each row of the recordings list from a RecordingItem. The first text shows the item's
 * name. The second shows the size and modification time of the file with that name under
 * recordingDir. A row the list hands back for reuse is refilled rather than inflated again.
 */
package com.belrevex.smartvoicerecorder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

// Rows of the recordings list: the recording's name, and the size and date of its file in the recording folder
public class RecordingListAdapter extends ArrayAdapter<RecordingItem> {

	private final String recordingDir;

	public RecordingListAdapter(Context context, ArrayList<RecordingItem> items, boolean selectable, String recordingDir) {
		super(context, R.layout.listrow, items);
		this.recordingDir = recordingDir;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.listrow, parent, false);
		String name = getItem(position).getName();
		((TextView) row.findViewById(R.id.text1)).setText(name);
		File file = new File(recordingDir, name);
		String detail = "";
		// Items with no such file, such as message rows, get an empty detail. Setting it anyway
		// clears text left in a reused row.
		if (file.isFile()) {
			// Integer division rounds down: 1500 bytes shows "1 KB", and anything under 1024 bytes
			// shows "0 KB". The time uses a 12-hour clock with AM/PM.
			detail = (file.length() / 1024) + " KB, "
					+ DateFormat.format("dd-MM-yyyy hh:mm aa", file.lastModified());
		}
		((TextView) row.findViewById(R.id.text2)).setText(detail);
		return row;
	}
}
