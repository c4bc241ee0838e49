/*
 * Lets the user pick a folder by walking the file tree through a chain of list dialogs. Each call
 * to setStartDir lists one path's sub-folders and shows a new dialog. Tapping an entry calls
 * setStartDir again with the child or parent path, so moving through folders happens by recursion
 * from the click handler. OK passes the path of the dialog on screen to the callback, and Cancel
 * just closes it. showHidden is read at each listing, so changing it affects the next dialog only.
 */
package com.belrevex.smartvoicerecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// A dialog that browses the folders from startDir; OK hands the shown folder to the callback
public class DirectoryChooser {

	public interface DirectorySelectedCallback {
		void onDirectorySelected(String directory);
	}

	String startDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final Context context;
	private final DirectorySelectedCallback callback;
	private boolean showHidden;

	public DirectoryChooser(Context context, DirectorySelectedCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
	}

	// shows the sub-folders of dir: a tap opens one, ".." goes up
	public void setStartDir(final String dir) {
		final File current = new File(dir);
		final ArrayList<String> folders = new ArrayList<String>();
		// listFiles gives null for a path that is not a readable directory. The list is then empty
		// apart from "..".
		File[] files = current.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && (showHidden || !file.isHidden())) {
					folders.add(file.getName());
				}
			}
		}
		// The sort uses plain String order, which is case-sensitive, so "Zeta" comes before
		// "alpha".
		Collections.sort(folders);
		// ".." is inserted after sorting so it stays first. The root "/" has no parent and gets no
		// "..".
		if (current.getParent() != null) {
			folders.add(0, "..");
		}
		new AlertDialog.Builder(context)
				.setTitle(dir)
				.setItems(folders.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String folder = folders.get(which);
						// A plain item tap dismisses this dialog, so each step replaces the dialog
						// rather than stacking another one on top.
						setStartDir(folder.equals("..") ? current.getParent() : new File(current, folder).getAbsolutePath());
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dir is the path this dialog was built for, so OK picks the folder being
						// shown, not a tapped entry.
						callback.onDirectorySelected(dir);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
