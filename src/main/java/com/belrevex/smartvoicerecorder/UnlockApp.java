/*
 * Guards RecordingActivity behind the password that ManagePassword stores under "prefPassword". On
 * a match it starts RecordingActivity with an "unlocked" extra and closes itself, so going back
 * does not return here. On a mismatch it shows a toast and stays open.
 */
package com.belrevex.smartvoicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// Asks for the app lock's password before RecordingActivity opens
public class UnlockApp extends Activity implements View.OnClickListener {

	EditText passEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_app);
		passEdit = (EditText) findViewById(R.id.unlock_pass);
		findViewById(R.id.unlock).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The password is read again on each tap. With none stored the default is "", so an empty
		// entry unlocks.
		String password = PreferenceManager.getDefaultSharedPreferences(this).getString("prefPassword", "");
		if (passEdit.getText().toString().equals(password)) {
			// The "unlocked" extra is sent with an empty string as its value.
			startActivity(new Intent(this, RecordingActivity.class).putExtra("unlocked", ""));
			finish();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
		}
	}
}
