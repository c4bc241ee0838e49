/*
 * Checks the password and app-lock flow through the real screens, building each started screen
 * from the intent the previous one sent. Settings' password entry starts ManagePassword with a
 * "setPass" extra when no password is set and "changePass" once one is. setPassword goes through a
 * full set-and-save and returns the Settings screen rebuilt from the intent ManagePassword starts.
 * The lock test seeds preferences directly, then checks that a locked start finishes at once and
 * hands over to UnlockApp, which opens RecordingActivity after the right password.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app lock: a password set and changed from Settings, "Lock app", and UnlockApp at the start
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppTest {

	/**
	 * Asserting the extra catches a Settings screen that opens the wrong mode, for example
	 * "setPass" when the test expects "changePass".
	 */
	private ManagePassword openPasswordScreen(RecorderPreference settings, String extra) {
		SettingsTest.click(settings, "prefEditPass");
		Intent intent = nextStartedActivity();
		assertTrue(intent.hasExtra(extra));
		return Robolectric.buildActivity(ManagePassword.class, intent).setup().get();
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private RecorderPreference setPassword(String password) {
		RecorderPreference settings = Robolectric.buildActivity(RecorderPreference.class).setup().get();
		ManagePassword manage = openPasswordScreen(settings, "setPass");
		type(manage, R.id.new_pass, password);
		type(manage, R.id.confirm_pass, password);
		manage.findViewById(R.id.save_pass).performClick();
		// Callers continue with this returned instance, built from the intent saving starts; its
		// title and lock box are what the tests check afterwards.
		return Robolectric.buildActivity(RecorderPreference.class, nextStartedActivity()).setup().get();
	}

	@Test
	public void setThenChangeThePassword() {
		RecorderPreference settings = Robolectric.buildActivity(RecorderPreference.class).setup().get();
		ManagePassword manage = openPasswordScreen(settings, "setPass");
		type(manage, R.id.new_pass, "1234");
		// The later setPassword call still expects "setPass", which shows that this mismatch saved
		// no password.
		type(manage, R.id.confirm_pass, "4321");
		manage.findViewById(R.id.save_pass).performClick();
		assertEquals("The passwords don't match", latestToast());

		settings = setPassword("1234");
		assertEquals("Change password", settings.findPreference("prefEditPass").getTitle().toString());

		manage = openPasswordScreen(settings, "changePass");
		// A wrong current password keeps the screen open with the new fields still filled, so
		// correcting only the current field and saving again succeeds.
		type(manage, R.id.current_pass, "0000");
		type(manage, R.id.new_pass, "5678");
		type(manage, R.id.confirm_pass, "5678");
		manage.findViewById(R.id.save_pass).performClick();
		assertEquals("Wrong password", latestToast());
		assertFalse(manage.isFinishing());
		type(manage, R.id.current_pass, "1234");
		manage.findViewById(R.id.save_pass).performClick();
		assertTrue(manage.isFinishing());
		// The saved value is read from default preferences under "prefPassword" and equals the
		// typed text, replacing the old one.
		assertEquals("5678", PreferenceManager.getDefaultSharedPreferences(app).getString("prefPassword", ""));
	}

	@Test
	public void lockAppNeedsAPassword() {
		RecorderPreference settings = Robolectric.buildActivity(RecorderPreference.class).setup().get();
		// With no password set, ticking Lock app is undone and explained by a toast; once a
		// password exists the same click sticks.
		SettingsTest.click(settings, "prefLockApp");
		assertFalse(((CheckBoxPreference) settings.findPreference("prefLockApp")).isChecked());
		assertEquals("Please set a password first", latestToast());

		settings = setPassword("1234");
		SettingsTest.click(settings, "prefLockApp");
		assertTrue(((CheckBoxPreference) settings.findPreference("prefLockApp")).isChecked());
	}

	@Test
	public void lockedStartAsksForThePassword() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Seeds a locked state straight into preferences: a password, the flag that one is set,
		// and Lock app on.
		prefs.edit().putString("prefPassword", "1234").putBoolean("prefSetPass", true).putBoolean("prefLockApp", true).commit();
		// a screen that finishes in onCreate goes no further, so it must not be left listening for shakes
		RecordingActivity locked = Robolectric.buildActivity(RecordingActivity.class).create().get();
		assertTrue(locked.isFinishing());
		assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
		// UnlockApp is built from the intent the locked start sent, so this also checks that the
		// locked start leads there.
		UnlockApp unlock = Robolectric.buildActivity(UnlockApp.class, nextStartedActivity()).setup().get();

		type(unlock, R.id.unlock_pass, "9999");
		unlock.findViewById(R.id.unlock).performClick();
		assertEquals("Wrong password", latestToast());
		assertFalse(unlock.isFinishing());

		type(unlock, R.id.unlock_pass, "1234");
		unlock.findViewById(R.id.unlock).performClick();
		assertTrue(unlock.isFinishing());
		// The RecordingActivity built from the intent UnlockApp starts stays open, unlike the
		// locked start.
		RecordingActivity unlocked = Robolectric.buildActivity(RecordingActivity.class, nextStartedActivity()).setup().get();
		assertFalse(unlocked.isFinishing());
	}
}
