/*
 * Runs a one-button recording screen: a tap starts or stops a background recording service, and
 * other buttons open saved recordings, local tracks and social pages. onCreate resolves the save
 * directory, picks icon sizes from the physical screen diagonal, syncs the UI with any recording
 * already running and starts ad loading. Recording state is shared through static fields of
 * BackgroundRecordingService and ShakeToRecordService, and the bound service reference arrives
 * later through serviceConnection. onResume and onPause register and unregister the accelerometer
 * listener and the Bluetooth SCO receiver as a pair. Native ad failures step through a counter
 * toward a banner fallback and back.
 */
package com.belrevex.smartvoicerecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SimpleRecsActivity extends Activity implements View.OnClickListener {

	ImageButton facebookButton, twitterButton;
	Button recsButton;
	Button tracksButton;
	/**
	 * Static, so every instance of this activity shares it; onKeyDown sets it to null before
	 * finishing.
	 */
	static ImageButton recordButton;
	ListView listView;
	/**
	 * Drawable ids chosen in onCreate from the screen diagonal; toggleRecording and
	 * restoreRecordingState swap the record button between them.
	 */
	int stopIconRes, recIconRes;
	/**
	 * Static; restoreRecordingState enlarges its text to 50 while a shake-triggered recording is
	 * active.
	 */
	static TextView timerLabel;

	private SensorManager sensorManager;
	/**
	 * Decaying sum of changes in acceleration magnitude: each sensor event multiplies it by 0.9
	 * and adds the latest change.
	 */
	private float shakeScore;
	/**
	 * Both magnitudes start at standard gravity, so the first event measures its change from a
	 * device at rest.
	 */
	private float currentAcceleration;
	private float lastAcceleration;

	TextView recInfoView;
	/**
	 * Frame animation taken from the mic view's background; restoreRecordingState starts it when a
	 * recording is already running.
	 */
	static AnimationDrawable micAnimation;
	ImageView micView;

	/**
	 * saveDirPath comes from initSaveDir and is then replaced by the prefChosenDir preference when
	 * one is stored; hasRecordings and the auto-play path read it.
	 */
	String saveDirPath, localRecPath;
	static String lastRecordingName = "";

	Intent serviceIntent;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; toggleRecording calls
	 * stopRecording on it, so a stop needs the bind to have completed.
	 */
	private BackgroundRecordingService recordingService;

	FrameLayout adPlaceholder;
	Resources resources;
	/**
	 * Counts failed ad loads and picks the next format in loadNativeAds and loadAdView; it moves
	 * through 0 to 5 and is reset to 0 after the banner's second failure.
	 */
	int adFailCount;
	AdLoader adLoader;
	AdView adView;

	/**
	 * Set by onPause, so the next onResume shows the interstitial once and clears it; onCreate
	 * sets it false so the first resume shows nothing.
	 */
	boolean showAdOnResume;
	boolean keepScreenOn;
	/**
	 * Written by bluetoothReceiver from the SCO audio state; onClick reads it to gate recording
	 * when the Bluetooth preference is on.
	 */
	static boolean bluetoothConnected;
	static boolean bluetoothRecording;

    private InterstitialAd interstitialAd;

	BroadcastReceiver bluetoothReceiver;
	private boolean autoPlayRecording;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAdOnResume = false;
		resources = getResources();
		setContentView(R.layout.recorder);
		loadPreferences();
		// From KitKat on, the relative path is placed under /Android/data/<package>. initSaveDir
		// appends it to a storage root, so it must be set before that call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			localRecPath = "/Android/data/"
					+ this.getPackageName()
					+ this.getResources().getString(R.string.local_rec_path);
		else
			localRecPath = this.getResources().getString(
					R.string.local_rec_path);

		initSaveDir();
		// Keeps the directory from initSaveDir when no chosen directory has been saved.
		saveDirPath = PreferenceManager.getDefaultSharedPreferences(this).getString("prefChosenDir", saveDirPath);

		micView = (ImageView) findViewById(R.id.mic);
		// The recording resource must be an animation list, because the background is cast to
		// AnimationDrawable on the next line.
		micView.setBackgroundResource(R.anim.recording);
		micAnimation = (AnimationDrawable) micView.getBackground();
		recInfoView = (TextView) findViewById(R.id.rec_info);
		recordButton = (ImageButton) findViewById(R.id.rec);
		listView = (ListView) findViewById(android.R.id.list);
		timerLabel = (TextView) findViewById(R.id.timer);
		recsButton = (Button) findViewById(R.id.recs);
		tracksButton = (Button) findViewById(R.id.tracks);
		facebookButton = (ImageButton) findViewById(R.id.facebook);
		twitterButton = (ImageButton) findViewById(R.id.twitter);
		recordButton.setOnClickListener(this);
		recsButton.setOnClickListener(this);
		tracksButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);

		// Diagonal in inches: density times 160 gives dots per inch. Example: 1080x1920 at density
		// 3 gives 480 dpi, sides of 2.25 and 4 inches, and sqrt(5.0625 + 16) ≈ 4.59, so the small
		// icons are used.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double dpi = dm.density * DisplayMetrics.DENSITY_DEFAULT;
		double x = Math.pow(dm.widthPixels / dpi, 2);
		double y = Math.pow(dm.heightPixels / dpi, 2);
		// screen size
		double screenInches = Math.sqrt(x + y);

		if (screenInches > 8) {
			stopIconRes = R.drawable.stop_rec_large;
			recIconRes = R.drawable.rec_large;
		} else {
			stopIconRes = R.drawable.simple_stop_rec;
			recIconRes = R.drawable.simple_rec;
		}

		// Must exist before restoreRecordingState, which binds with it; the icon ids above must
		// also be set because it changes the button image.
		serviceIntent = new Intent(this, BackgroundRecordingService.class);
		restoreRecordingState();

		// The counter starts at 0 before the first load, which asks only for an app install ad.
		adFailCount = 0;

		adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
		loadNativeAds(true, false);
		loadPreferences();

        //Interstitial
        interstitialAd=new InterstitialAd(this);
        // Loaded once here; showInterstitial shows it only after it has finished loading.
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest request=new AdRequest.Builder().build();
        interstitialAd.loadAd(request);

		// onPause unregisters this listener and onResume registers it again.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(shakeListener, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		shakeScore = 0.00f;
		currentAcceleration = SensorManager.GRAVITY_EARTH;
		lastAcceleration = SensorManager.GRAVITY_EARTH;
		// FLAG_KEEP_SCREEN_ON holds only while this window is visible.
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		bluetoothRecording = prefs.getBoolean("prefRecordBluetooth", false);

		// Registered in onResume for SCO state changes; any state other than connected, including
		// a missing extra read as -1, clears bluetoothConnected.
		bluetoothReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int sco = intent.getIntExtra(
						AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
				if (AudioManager.SCO_AUDIO_STATE_CONNECTED == sco) {
					bluetoothConnected = true;
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.bluetooth_connected),
							Toast.LENGTH_LONG).show();
				} else
					bluetoothConnected = false;
			}
		};
		// Both checks run at start-up; their request codes 13 and 12 are handled in
		// onRequestPermissionsResult.
		requestRecordPermission();
		requestStoragePermission();

		// Runs when the key is absent or true; addLauncherShortcut then stores false.
		if (prefs.getBoolean("prefInstallShortcut", true))
			addLauncherShortcut();
	}

	/**
	 * Joins every root from RecordingActivity.getExternalStorageRoots into one string with no
	 * separator between them. It falls back to the primary external storage directory when that
	 * string is empty, holds no slash or holds a ']', or when anything throws. Example: a single
	 * root "/storage/sdcard1" yields "/storage/sdcard1" followed by localRecPath.
	 */
	private void initSaveDir() {
		// SD Card
		try {
			String extStorage = "";
			String[] extStorageDirectories = RecordingActivity
					.getExternalStorageRoots();
			StringBuilder sb = new StringBuilder();
			for (String s : extStorageDirectories) {
				sb.append(s);
			}

			extStorage = sb.toString();

			if (extStorage.equals("") || !extStorage.contains("/")
					|| extStorage.contains("]"))
				saveDirPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + localRecPath;
			else
				saveDirPath = extStorage + localRecPath;
		} catch (Exception e) {
			saveDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + localRecPath;
		}
	}

	/**
	 * The static serviceRunning flag decides the direction. Starting both starts and binds the
	 * service, so it keeps running after this screen unbinds; stopping unbinds, then calls
	 * stopRecording on the bound reference, then stops the service.
	 */
	private void toggleRecording() {
		if (!BackgroundRecordingService.serviceRunning) { // Start Recording
			recordButton.setImageResource(stopIconRes);
			startService(serviceIntent);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			recInfoView.setText(getResources().getString(R.string.recording));
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.recording),
					Toast.LENGTH_SHORT).show();
		} else if (BackgroundRecordingService.serviceRunning) { // Stop Recording
			unbindService(serviceConnection);
			recordingService
					.stopRecording(getApplicationContext());
			
			recInfoView.setText(BackgroundRecordingService.lastFileName);
			stopService(serviceIntent);
			recordButton.setImageResource(recIconRes);
			// Cleared here as well, so the next tap starts a new recording without waiting for the
			// service to shut down.
			BackgroundRecordingService.serviceRunning = false;
			recInfoView.setText(getResources().getString(
					R.string.recording_saved));
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.recording_saved),
					Toast.LENGTH_SHORT).show();

			// The playback path joins saveDirPath and the service's last file name, so it relies
			// on the service writing into the same directory; this screen then finishes.
			if (autoPlayRecording) {
				String filePath = saveDirPath
						+ "/"
						+ BackgroundRecordingService.lastFileName;
				Intent intent = new Intent(this, RecordingsPlayer.class);
				intent.putExtra("filePath", filePath);
				intent.putExtra("file", BackgroundRecordingService.lastFileName);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				this.finish();
			}
		}
	}

	/**
	 * Brings the UI in line with a recording that outlived an earlier instance, and binds again so
	 * a later stop has a service reference. During shake recording the record button is hidden and
	 * the timer enlarged.
	 */
	private void restoreRecordingState() {
		if (BackgroundRecordingService.serviceRunning) {
			
			if (!micAnimation.isRunning())
				micAnimation.start();
			recInfoView.setText(getResources().getString(R.string.recording));
			recordButton.setImageResource(stopIconRes);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (ShakeToRecordService.recordingActive) {
			if (!micAnimation.isRunning())
				micAnimation.start();

			timerLabel.setTextSize(50.0f);
			recordButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Broadcasts the launcher's install-shortcut intent with the app name and icon; the
	 * "duplicate" extra set to false asks the launcher not to add a second copy. Clicking the
	 * shortcut opens this activity. The preference is then set false so later start-ups skip this;
	 * commit writes it synchronously.
	 */
	public void addLauncherShortcut() {
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconResource);

		// Action that happens when the shortcut is clicked.
		Intent notifyIntent = new Intent(getApplicationContext(),
				SimpleRecsActivity.class);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, notifyIntent);
		sendBroadcast(shortcutIntent);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("prefInstallShortcut", false);
		edit.commit();
	}

    /**
     * Does nothing when the ad is absent or not yet loaded.
     */
    private void showInterstitial(){
        if(interstitialAd!=null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

	@Override
	protected void onResume() {
		super.onResume();

        if(showAdOnResume) {
            showInterstitial();
            showAdOnResume = false;
        }

		// Registration order here is mirrored by the unregistration in onPause.
		sensorManager.registerListener(shakeListener, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		registerReceiver(
				bluetoothReceiver,
				new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
		// Any exception from starting Bluetooth SCO is ignored, so resuming carries on.
		try {
			audioManager.startBluetoothSco();
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		sensorManager.unregisterListener(shakeListener);
		// Must match the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(bluetoothReceiver);
		super.onPause();
        showAdOnResume = true;
	}

	@Override
	protected void onDestroy() {
		if (BackgroundRecordingService.serviceRunning) // still recording: let go of the service this screen bound
			unbindService(serviceConnection);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).stopBluetoothSco(); // onResume started it; kept while paused for a recording in the background
		super.onDestroy();
	}

	/**
	 * Defaults: Bluetooth recording and auto-play off, keep-screen-on on.
	 */
	private void loadPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		bluetoothRecording = prefs.getBoolean("prefRecordBluetooth", false);
		keepScreenOn = prefs.getBoolean("prefKeepScreenOn", true);
		autoPlayRecording = prefs.getBoolean("prefAutoPlayRec", false);

		if (prefs.getBoolean("prefInstallShortcut", true))
			addLauncherShortcut();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 1 to 6 are matched by number in onOptionsItemSelected, so both places must
		// change together.
		MenuItem smartMode = menu.add(Menu.NONE, 1, Menu.NONE,
				"Switch to Smart Mode");
		MenuItem preferences = menu.add(Menu.NONE, 2, Menu.NONE, "Settings");
		MenuItem callRec = menu.add(Menu.NONE, 3, Menu.NONE,
				"Automatic Call Recorder (Ad)");
		MenuItem feedback = menu.add(Menu.NONE, 4, Menu.NONE, "Request Feature");
		MenuItem rateApp = menu.add(Menu.NONE, 5, Menu.NONE, "Rate App");
		MenuItem otherApps = menu.add(Menu.NONE, 6, Menu.NONE, "More Apps");

		smartMode.setIcon(R.drawable.rec_noti);
		preferences.setIcon(R.drawable.preferences);
		callRec.setIcon(R.drawable.smart_call_rec);
		feedback.setIcon(android.R.drawable.btn_star_big_off);
		rateApp.setIcon(R.drawable.lilrate);
		otherApps.setIcon(R.drawable.moreapps);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		// Stores prefSimpleMode as false, opens RecordingActivity, tries the interstitial and
		// finishes this screen.
		case 1: // Smart Mode
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("prefSimpleMode", false);
			edit.commit();

			startActivity(new Intent(this, RecordingActivity.class));
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
            showInterstitial();
			this.finish();
			return true;
		// Opening settings finishes this screen as well.
		case 2: // Settings
			startActivity(new Intent(this, RecorderPreference.class));
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			this.finish();
			return true;
		// Store and publisher pages open in whatever app handles an ACTION_VIEW for the URI.
		case 3: // Automatic Call Recorder
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.ngg.smartcallrecorderfree")));
			return true;
		case 4: // Request Feature
			startActivity(new Intent(this, Feedback.class));
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			return true;
		case 5: // Rate App
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.belrevex.smartvoicerecorder")));
			return true;
		case 6: // Other Apps
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/search?q=pub:Example Apps")));
			return true;
		default:
			return false;
		}
	}

	/**
	 * The binder is cast to LocalBinder, so this works only for a service bound in the same
	 * process.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			recordingService = ((BackgroundRecordingService.LocalBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			recordingService = null;
		}
	};

	/**
	 * Creates the directory when missing: mkdirs from KitKat on, otherwise mkdir, which makes only
	 * the last level. Returns true only when listFiles gives a non-empty array; it gives null when
	 * the path is not a readable directory, and subdirectories count as entries.
	 */
	public boolean hasRecordings() {
		File dir = new File(saveDirPath);
		if (dir != null && !dir.exists()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				dir.mkdirs();
			else
				dir.mkdir();
		}
		File[] recs = dir.listFiles();
		if (recs == null) {
			return false;
		}
		if (recs.length == 0)
			return false;
		else
			return true;
	}

	@Override
	public void onClick(View v) {
		if (v == recordButton) { // Start recording

			// Storage is checked before recording, and each tap requests at most one permission,
			// so up to two taps can pass before recording begins.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					&& (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				requestPermissions(
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						12);
			} else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.RECORD_AUDIO }, 13);
			} else {
				// With the Bluetooth preference on, both starting and stopping wait until the
				// receiver has seen SCO connected; otherwise only a toast appears.
				if (bluetoothRecording) {
					if (bluetoothConnected)
						toggleRecording();
					else
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.check_bluetooth),
								Toast.LENGTH_LONG).show();
				} else
					toggleRecording();
			}
		} else if (v == recsButton) { // View recordings
			// Opens the list only when the save directory holds at least one entry.
			if (hasRecordings()) {
				startActivity(new Intent(this, RecordingsActivity.class));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			} else
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_rec),
						Toast.LENGTH_SHORT).show();
		} else if (v == tracksButton) { // View local tracks
			// Browsing local tracks needs only the storage permission.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					&& (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				requestPermissions(
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						12);
			} else {
				startActivity(new Intent(this, AudioBrowser.class));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		} else if (v == facebookButton) { // Facebook
			// The social links open through ACTION_VIEW like the store links.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.facebook.com/examplestudio")));
		} else if (v == twitterButton) { // Twitter
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://twitter.com/examplestudio")));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared record button and finishes, and the key still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recordButton = null;
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private final SensorEventListener shakeListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Prepare acceleration data
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Magnitude is sqrt(x² + y² + z²). Example: at rest it is about 9.81; a jolt to 14.81
			// takes the score from 0 to 5, and returning to rest gives 0.9 × 5 − 5 = −0.5.
			lastAcceleration = currentAcceleration;
			currentAcceleration = (float) Math.sqrt(x * x + y * y + z
					* z);
			float delta = currentAcceleration - lastAcceleration;
			shakeScore = shakeScore * 0.9f + delta;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Only on Android M and later, and only while read access is not yet granted; uses request
	 * code 12.
	 */
	private void requestStoragePermission() {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				&& (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			requestPermissions(
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
					12);
		}
	}

	/**
	 * Same pattern for the microphone, with request code 13.
	 */
	private void requestRecordPermission() {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(
					new String[] { Manifest.permission.RECORD_AUDIO }, 13);
		}
	}

	/**
	 * An empty result array, which the platform returns when a request is interrupted, counts as a
	 * denial. The dialog appears only while the platform still advises a rationale, which it stops
	 * doing after the user chooses not to be asked again; below M the flag stays true.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 13) {
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				boolean showRationale = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					showRationale = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
				}

				if (showRationale)
					showRecordPermissionDialog();
			}
		} else if (requestCode == 12) {

			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				boolean showRationale = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
				}

				if (showRationale)
					showStoragePermissionDialog();
			}
		}
	}

	/**
	 * Builds the dialog on the UI thread; Retry asks for the microphone again and the other button
	 * closes it with no action. Exceptions are only printed.
	 */
	private void showRecordPermissionDialog() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							SimpleRecsActivity.this);
					adb.setTitle(resources.getString(R.string.permission_denied));
					adb.setMessage(resources
							.getString(R.string.permission_rationale));
					adb.setPositiveButton(resources.getString(R.string.retry),
							new DialogInterface.OnClickListener() {

								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									requestRecordPermission();
								}
							});

					adb.setNegativeButton(
							resources.getString(R.string.am_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					adb.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the microphone dialog, but Retry requests storage read access.
	 */
	private void showStoragePermissionDialog() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							SimpleRecsActivity.this);
					adb.setTitle(resources.getString(R.string.permission_denied));
					adb.setMessage(resources
							.getString(R.string.permission_rationale));
					adb.setPositiveButton(resources.getString(R.string.retry),
							new DialogInterface.OnClickListener() {

								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									requestStoragePermission();
								}
							});

					adb.setNegativeButton(
							resources.getString(R.string.am_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					adb.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers each child view with the ad view so the SDK can attribute clicks and impressions,
	 * then fills the texts and icon. Price, store and stars are hidden with INVISIBLE, which keeps
	 * their layout space, when the ad leaves them null. setNativeAd comes last, after every view
	 * is registered.
	 */
	private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
			NativeAppInstallAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setPriceView(adView.findViewById(R.id.appinstall_price));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
		adView.setStoreView(adView.findViewById(R.id.appinstall_store));

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd
				.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd
				.getIcon().getDrawable());

		if (nativeAppInstallAd.getPrice() == null)
			adView.getPriceView().setVisibility(View.INVISIBLE);
		else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAppInstallAd
					.getPrice());
		}

		if (nativeAppInstallAd.getStore() == null)
			adView.getStoreView().setVisibility(View.INVISIBLE);
		else {
			adView.getStoreView().setVisibility(View.VISIBLE);
			((TextView) adView.getStoreView()).setText(nativeAppInstallAd
					.getStore());
		}

		if (nativeAppInstallAd.getStarRating() == null)
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		else {
			((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd
					.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		// Tells the Google Mobile Ads SDK that the native ad view has been
		// populated with this native ad.
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Shows only the first image when the ad has any, and hides the logo view when the ad has
	 * none.
	 */
	private void populateContentAd(NativeContentAd nativeContentAd,
			NativeContentAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
		adView.setImageView(adView.findViewById(R.id.contentad_image));
		adView.setBodyView(adView.findViewById(R.id.contentad_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.contentad_call_to_action));
		adView.setLogoView(adView.findViewById(R.id.contentad_logo));
		adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

		((TextView) adView.getHeadlineView()).setText(nativeContentAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());
		((TextView) adView.getAdvertiserView()).setText(nativeContentAd
				.getAdvertiser());

		List<NativeAd.Image> images = nativeContentAd.getImages();

		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
					.getDrawable());
		}

		// Some aren't using a logo.
		NativeAd.Image logoImage = nativeContentAd.getLogo();

		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.INVISIBLE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage
					.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * Each call builds a new AdLoader for the chosen formats and replaces the field; the loaded
	 * listeners inflate their layout and replace whatever the placeholder holds. onAdClosed
	 * reloads with the current loader.
	 */
	private void loadNativeAds(final boolean appInstall, final boolean contentAd) {
		AdLoader.Builder builder = new AdLoader.Builder(this,
				"ca-app-pub-0000000000000000/1111111111");

		if (appInstall)
			builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
				@Override
				public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
					NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
							.inflate(R.layout.ad_app_install, null);
					populateAppInstallAd(ad, adView);
					adPlaceholder.removeAllViews();
					adPlaceholder.addView(adView);
				}
			});

		if (contentAd)
			builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
				@Override
				public void onContentAdLoaded(NativeContentAd ad) {
					FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
					NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
							.inflate(R.layout.ad_content, null);
					populateContentAd(ad, adView);
					frameLayout.removeAllViews();
					frameLayout.addView(adView);
				}
			});

		adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adPlaceholder.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				adLoader.loadAd(new AdRequest.Builder().build());
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Online failures step through the counter: 0 loads content, 1 app install, 2
				// content, 3 app install, 4 the banner. Failures while offline leave the counter
				// unchanged.
				adPlaceholder.setVisibility(View.GONE);
				if (!isNetworkAvailable())	// ask again a minute later while offline
					adPlaceholder.postDelayed(new Runnable() {
						public void run() {
							loadNativeAds(true, false);
						}
					}, 60000);
				else if (adFailCount == 0 || adFailCount == 2) {
					loadNativeAds(false, true);
					adFailCount++;
				} else if (adFailCount == 1 || adFailCount == 3) {
					loadNativeAds(true, false);
					adFailCount++;
				} else if (adFailCount == 4) {
					loadAdView();
				}
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());

	}

	/**
	 * Inflates a banner and loads it. From count 4 a first failure reloads and moves the count to
	 * 5; a second failure resets it to 0 and returns to native app install ads. A loaded banner
	 * replaces the placeholder's content and makes it visible.
	 */
	private void loadAdView() {
		adView = (AdView) getLayoutInflater().inflate(R.layout.ad_adview, null);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				adView.loadAd(new AdRequest.Builder().build());
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				if (adFailCount == 5) {
					adFailCount = 0;
					loadNativeAds(true, false);
				} else {
					adView.loadAd(new AdRequest.Builder().build());
					adFailCount++;
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				FrameLayout frame = (FrameLayout) findViewById(R.id.fl_adplaceholder);
				frame.removeAllViews();
				frame.addView(adView);
				frame.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * True when a default network exists and is connected or connecting; getActiveNetworkInfo
	 * returns null when there is none.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
}
