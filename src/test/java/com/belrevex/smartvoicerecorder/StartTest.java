/*
 * Launches the app as the system would, using the launch intent the package manager returns for
 * the package, and builds whichever activity that intent names. With an empty folder it checks for
 * RecordingActivity and a single placeholder row, and prints the screen's visible text for
 * reading. A second launch, after a recording is written, must list it as the only row.
 */
package com.belrevex.smartvoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: the launcher activity the manifest names, as the host starts it; prints what its screen shows
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void launcherOpensRecordingActivityListingTheRecordingFolder() throws Exception {
		Activity activity = launch();
		ListView list = activity.findViewById(android.R.id.list);
		assertTrue(activity instanceof RecordingActivity);
		// An empty folder still shows one row, holding the placeholder text.
		assertEquals("No voice recording", rowText(list, 0));
		System.out.println("Screen of " + activity.getLocalClassName() + ":");
		print(activity.getWindow().getDecorView(), list);

		writeRecording("Meeting notes.3gp", 4096);
		list = launch().findViewById(android.R.id.list);
		// The placeholder is replaced, not kept beside the recording.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Meeting notes.3gp", rowText(list, 0));
	}

	private Activity launch() throws Exception {
		// The intent comes from the manifest's launcher entry; if there is none, it is null and
		// the next line throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the named class is not an Activity.
		return Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
	}

	/**
	 * A depth-first walk that prints text in screen order.
	 */
	private void print(View view, ListView list) {
		// Views that are INVISIBLE or GONE are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Checked before ViewGroup because a ListView is one too; its rows are printed through the
		// adapter, since its child views hold only the laid-out rows.
		if (view == list) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("  [list] " + rowText(list, i));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), list);
			}
		}
	}
}
