/*
 * Sets the app lock's password, or changes it once the current one is given, and keeps it in the
 * default shared preferences. The mode depends only on whether the starting intent has a
 * "changePass" extra. Saving writes the password to "prefPassword", which UnlockApp compares
 * against, and sets "prefSetPass" to true. Settings is then reopened.
 */
package com.belrevex.smartvoicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// Sets the app lock's password ("setPass"), or changes it once the current one is given ("changePass")
public class ManagePassword extends Activity implements View.OnClickListener {

	EditText currentPassEdit, newPassEdit, confirmPassEdit;
	boolean changePass;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_password);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the extra's presence counts; its value is never read.
		changePass = getIntent().hasExtra("changePass");
		setTitle(changePass ? R.string.change_password : R.string.set_password);
		currentPassEdit = (EditText) findViewById(R.id.current_pass);
		newPassEdit = (EditText) findViewById(R.id.new_pass);
		confirmPassEdit = (EditText) findViewById(R.id.confirm_pass);
		// In set mode the current-password field is hidden and, as onClick shows, never checked.
		if (!changePass) {
			currentPassEdit.setVisibility(View.GONE);
		}
		findViewById(R.id.save_pass).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String newPass = newPassEdit.getText().toString();
		// The checks run in order: current password, then empty new password, then mismatch. The
		// first failure shows one toast and nothing is saved. With no stored password the current
		// one must be empty, since the default is "".
		if (changePass && !currentPassEdit.getText().toString().equals(prefs.getString("prefPassword", ""))) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
		} else if (newPass.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
		} else if (!newPass.equals(confirmPassEdit.getText().toString())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwords_differ), Toast.LENGTH_SHORT).show();
		} else {
			// commit writes synchronously, so the stored values are in place before Settings
			// starts and reads them.
			prefs.edit().putString("prefPassword", newPass).putBoolean("prefSetPass", true).commit();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_saved), Toast.LENGTH_SHORT).show();
			// back to Settings, made anew so that it shows the password as set
			startActivity(new Intent(this, RecorderPreference.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
	}
}
