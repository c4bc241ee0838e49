/*
 * Takes a feature request typed by the user and sends it through an e-mail app the user picks. The
 * button rejects empty text, builds a send intent with the app name in the subject, opens a
 * chooser, and closes the screen.
 */
package com.belrevex.smartvoicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// Request Feature: hands the user's request to an e-mail app
public class Feedback extends Activity implements View.OnClickListener {

	EditText requestEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		requestEdit = (EditText) findViewById(R.id.feedback_text);
		findViewById(R.id.send_feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String request = requestEdit.getText().toString();
		// Only the exact empty string is refused, so text made of spaces alone is sent.
		if (request.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_request), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent email = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type steers the chooser toward mail apps.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.request_feature));
		email.putExtra(Intent.EXTRA_TEXT, request);
		startActivity(Intent.createChooser(email, getString(R.string.send_request)));
		// The form closes as soon as the chooser starts, whether or not a mail is actually sent.
		finish();
	}
}
