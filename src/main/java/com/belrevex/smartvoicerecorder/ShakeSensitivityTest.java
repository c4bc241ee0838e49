/*
 * Lets the user tune a shake threshold while watching a live shake level from the accelerometer,
 * then stores it. The "start" extra chooses which preference key and default (10 for start, 6 for
 * stop) the screen edits. onCreate loads that value into the seek bar, onProgressChanged keeps it
 * in memory, and onClick writes it and closes. onResume and onPause register and unregister the
 * sensor listener, so readings arrive only while the screen is in front. Each reading updates the
 * shown level and whether it passes the current threshold.
 */
package com.belrevex.smartvoicerecorder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

// Sets the shake threshold that starts ("start": prefShakeMeter) or stops ("stop": prefShakeMeterStop)
// a recording, showing the shake level measured as ShakeToRecordService measures it
public class ShakeSensitivityTest extends Activity implements SensorEventListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	SharedPreferences prefs;
	String prefKey;
	int threshold;
	TextView thresholdView, levelView, resultView;
	private SensorManager sensorManager;
	/**
	 * Both accelerations start at standard gravity, so the first reading from a device at rest
	 * adds about zero to the level instead of a jump of 9.81.
	 */
	private float shakeLevel = 0.00f, currentAcceleration = SensorManager.GRAVITY_EARTH,
			previousAcceleration = SensorManager.GRAVITY_EARTH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_test);
		boolean start = getIntent().hasExtra("start");
		setTitle(start ? R.string.shake_test_start : R.string.shake_test_stop);
		prefKey = start ? "prefShakeMeter" : "prefShakeMeterStop";
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		threshold = prefs.getInt(prefKey, start ? 10 : 6);
		thresholdView = (TextView) findViewById(R.id.threshold);
		levelView = (TextView) findViewById(R.id.shake_level);
		resultView = (TextView) findViewById(R.id.shake_result);
		SeekBar thresholdBar = (SeekBar) findViewById(R.id.threshold_bar);
		thresholdBar.setProgress(threshold);
		thresholdBar.setOnSeekBarChangeListener(this);
		thresholdView.setText(getString(R.string.threshold, threshold));
		findViewById(R.id.save_sensitivity).setOnClickListener(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		// Unregistering before super.onPause stops sensor callbacks from updating the views while
		// the screen is paused.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// The level is a decaying sum of changes in the acceleration's magnitude: each reading
		// keeps 90% of the old level and adds the latest change. For example, level 0 with
		// magnitudes 9.8 then 14.8 gives 5.0, and a further 14.8 gives 4.5. A steady tilt fades
		// this way, a jolt spikes it, and a falling magnitude can push the level below zero.
		previousAcceleration = currentAcceleration;
		currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
		shakeLevel = shakeLevel * 0.9f + (currentAcceleration - previousAcceleration);
		levelView.setText(getString(R.string.shake_level, shakeLevel));
		// The comparison is strictly greater, so a level equal to the threshold does not pass. The
		// text clears as soon as the level drops back.
		resultView.setText(shakeLevel > threshold ? getString(R.string.shake_passes) : "");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the field changes while dragging; nothing is stored until the save button, so
		// leaving without saving keeps the old preference.
		threshold = progress;
		thresholdView.setText(getString(R.string.threshold, threshold));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// commit writes synchronously, so the new threshold is in the preferences before finish
		// closes the screen.
		prefs.edit().putInt(prefKey, threshold).commit();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.sensitivity_saved), Toast.LENGTH_SHORT).show();
		finish();
	}
}
