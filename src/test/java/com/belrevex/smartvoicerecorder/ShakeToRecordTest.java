package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Calendar;

// ShakeToRecordService: a strong shake starts a recording, a lighter one stops and saves it
@RunWith(RobolectricTestRunner.class)
public class ShakeToRecordTest extends AppTest {

	SensorManager sensors;
	Sensor accelerometer;

	private void shake(ShakeToRecordService service, float acceleration) {
		// the service lets a second pass between shakes
		Calendar before = Calendar.getInstance();
		before.add(Calendar.SECOND, -2);
		service.lastShakeTime = before;
		feel(acceleration);
	}

	private void feel(float acceleration) {
		// Only the z axis carries the acceleration. The other two axes stay at 0.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, acceleration}).build());
	}

	@Test
	public void strongShakeStartsLighterShakeStopsAndSaves() throws Exception {
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Only create() is called, because the service's sensor listener is what the shakes reach.
		// destroy() at the end must remove it.
		ServiceController<ShakeToRecordService> controller = Robolectric.buildService(ShakeToRecordService.class).create();
		ShakeToRecordService service = controller.get();

		// A change of 5 over gravity stays below the start threshold of 10.
		shake(service, SensorManager.GRAVITY_EARTH + 5);
		assertFalse(ShakeToRecordService.recordingActive);
		shake(service, 30);
		assertTrue(ShakeToRecordService.recordingActive);
		// the same shake dying down at once stops nothing: a second passes first
		feel(20.3f);
		assertTrue(ShakeToRecordService.recordingActive);
		// The temp file gets 4096 bytes, so the stop has content to save.
		writeBytes(service.tempFile, 4096);

		// shake level = 0.9 * previous level + change of acceleration: 5, then 19.7, then 8.0,
		// which passes the stop threshold (6) and not the start one (10)
		shake(service, 20.3f);
		assertFalse(ShakeToRecordService.recordingActive);
		idle();
		File saved = service.recordedFile;
		assertTrue(saved.exists());
		assertEquals(recordingDir(), saved.getParentFile());
		assertTrue(saved.getName().startsWith("Smart Voice Recording. Timestamp- "));
		android.app.Notification done = shadowOf((android.app.NotificationManager)
				app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1101);
		assertEquals("LISTEN", done.actions[0].title.toString());

		controller.destroy();
		// After destroy() no listener may stay registered with the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
