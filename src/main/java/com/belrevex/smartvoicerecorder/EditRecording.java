/*
 * Lets the user rename the recording named by its intent, then reopens RecordingActivity on the
 * result. onCreate splits the "file" extra into an editable stem and an extension kept aside.
 * onClick joins the typed stem with that extension inside the "recordingPath" folder. Both saving
 * and the back key leave through returnToRecordings, which sends back a path and name in the same
 * extras RecordingActivity passed in.
 */
package com.belrevex.smartvoicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

// Renames a recording in its folder, keeping its extension
public class EditRecording extends Activity implements View.OnClickListener {

	EditText nameEdit;
	String filePath, recordingPath, fileName, extension;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_recording);
		filePath = getIntent().getStringExtra("filePath");
		recordingPath = getIntent().getStringExtra("recordingPath");
		fileName = getIntent().getStringExtra("file");
		// lastIndexOf keeps only the last suffix, so "a.b.3gp" is edited as "a.b" with ".3gp"
		// kept. A name with no dot gets an empty extension and is shown whole, while ".x" leaves
		// an empty stem.
		int dot = fileName.lastIndexOf('.');
		extension = dot >= 0 ? fileName.substring(dot) : "";
		nameEdit = (EditText) findViewById(R.id.edit_name);
		nameEdit.setText(fileName.substring(0, fileName.length() - extension.length()));
		findViewById(R.id.save_name).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = nameEdit.getText().toString();
		if (name.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_name), Toast.LENGTH_SHORT).show();
			return;
		}
		File renamed = new File(recordingPath, name + extension);
		// Saving under the unchanged name skips the rename and just returns. Otherwise the exists
		// check runs first, so renameTo is not called onto another file. An existing target or a
		// failed renameTo both show the name-taken toast and keep this screen open.
		if (!renamed.equals(new File(filePath)) && (renamed.exists() || !new File(filePath).renameTo(renamed))) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.name_taken), Toast.LENGTH_SHORT).show();
			return;
		}
		returnToRecordings(renamed.getAbsolutePath(), renamed.getName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the path and name this screen was opened with, so RecordingActivity reopens
		// on the unchanged file.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToRecordings(filePath, fileName);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts RecordingActivity afresh rather than only finishing, so it receives the new path and
	 * name as extras. finish then drops this screen.
	 */
	private void returnToRecordings(String path, String name) {
		Intent intent = new Intent(this, RecordingActivity.class);
		intent.putExtra("filePath", path);
		intent.putExtra("file", name);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}
}
