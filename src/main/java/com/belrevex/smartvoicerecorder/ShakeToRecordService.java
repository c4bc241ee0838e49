/*
 * Records audio whenever the phone is shaken, using the accelerometer as a start and stop trigger.
 * onCreate registers the accelerometer listener, picks a save folder and loads settings. Each
 * sensor event feeds a decaying shake score: a strong shake calls startRecording and a moderate
 * one calls stopRecording. startRecording writes a MediaRecorder stream to a temp file and starts
 * a Handler timer that pushes mm:ss text into the static timer labels of RecordingActivity and
 * SimpleRecsActivity. stopRecording renames the temp file to a timestamped name and posts a
 * notification, and BackgroundRecordingService.serviceRunning blocks shake recording while that
 * service runs.
 */
package com.belrevex.smartvoicerecorder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ShakeToRecordService extends Service {

	/**
	 * recordingActive flips on every shake-driven start and stop in the listener, while the
	 * instance flag recording is set only after MediaRecorder.start succeeds, so the two can
	 * differ.
	 */
	static boolean shakeEnabled, recordingActive = false;
	static NotificationManager notificationManager;
	private SensorManager sensorManager;
	RecordingActivity recordingActivity;
	SimpleRecsActivity simpleRecsActivity;
	boolean vibrateEnabled = true, simpleMode;
	File recordDir, recordedFile, tempFile;
	/**
	 * Name of the most recently finished recording; stopRecording sets it, and showNotification
	 * and the sensor handler build file paths from it.
	 */
	static String lastFileName = "";
	private boolean recordBluetooth;
	/**
	 * startTimeMillis is wall-clock time and gives the duration written into the file name; the
	 * on-screen timer uses uptime instead.
	 */
	Long startTimeMillis, durationMillis;
	MediaRecorder recorder;
	String saveDirPath, elapsedText = "00:00", folderPath;
	boolean recording = false, notifyUser = true,  insertIntoMediaStore, autoSaveCloud,
			wifiOnly;
	/**
	 * String codes read from preferences; loadPreferences overwrites them, and there
	 * prefAudioSource defaults to "0", not the "1" shown here.
	 */
	String audioSource = "1", audioQuality = "2", fileType = "0", fileExtension = ".3gp";
	/**
	 * Null until the first sensor event; after that it marks the last start or stop and mutes all
	 * sensor events for one second after it.
	 */
	Calendar lastShakeTime;
	Notification notification;
	Date startDate;

	/**
	 * Both magnitudes start at standard gravity so that a phone lying still gives a delta near
	 * zero on its first reading instead of a jump of about 9.8.
	 */
	private float shakeLevel, currentAcceleration, previousAcceleration;
	/**
	 * Tracks whether notification id 1101 is posted, so each new notification first cancels the
	 * previous one.
	 */
	static boolean notificationShown = false;

	@Override public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override public void onCreate() {
		super.onCreate();

		shakeEnabled = true;
		sensorManager = (SensorManager) getSystemService(
				Context.SENSOR_SERVICE);

		// The listener stays registered for the life of the service and is removed in onDestroy.
		sensorManager.registerListener(sensorListener, sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		shakeLevel = 0.00f;
		currentAcceleration = SensorManager.GRAVITY_EARTH;
		previousAcceleration = SensorManager.GRAVITY_EARTH;

		recordingActivity = new RecordingActivity();
		simpleRecsActivity = new SimpleRecsActivity();

		// Newer versions save under the app-specific external folder; older ones use a folder at
		// the storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
			folderPath = "/Android/data/com.belrevex.smartvoicerecorder/SmartVoiceRecordings/";
		else 
			folderPath = "/SmartVoiceRecordings/";

		
		try {
			StringBuilder builderIn = new StringBuilder();
			// All roots returned are concatenated into one string before the checks below.
			for (String s : RecordingActivity.getExternalStorageRoots()) {
				builderIn.append(s);
			}
			
			String extSdCard = builderIn.toString();

			// Falls back to primary external storage when the joined roots are empty, contain "]",
			// or hold no "/" and so cannot be a path.
			if ((extSdCard.equals("")) || (extSdCard.contains("]")) || !(extSdCard.contains("/"))) {
				saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + folderPath;	
			} else {
				saveDirPath = extSdCard + folderPath;
			}
		}
		catch (Exception e) {
			saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + folderPath;
		}
		
		// Runs last so that a stored prefChosenDir replaces the path computed above; that path is
		// only the default when the preference is missing.
		loadPreferences(getApplicationContext());
	}

	@SuppressLint({ "InlinedApi", "NewApi" }) public void startRecording() {
		// Shake recording never starts while the background recording service is running.
		if (BackgroundRecordingService.serviceRunning) {
			return;
		}

		if (RecordingActivity.recordButton != null) {
			RecordingActivity.recordButton.setVisibility(ImageView.GONE);
			RecordingActivity.recPreferencesButton.setVisibility(ImageView.GONE);
			RecordingActivity.timerLabel.setTextSize(50f);
		}
		if (SimpleRecsActivity.recordButton != null) {
			SimpleRecsActivity.recordButton.setVisibility(ImageView.GONE);
			SimpleRecsActivity.timerLabel.setTextSize(50f);
		}

		// Reloading here picks up settings changed since onCreate, including a new prefChosenDir,
		// which resets saveDirPath.
		loadPreferences(this);

		if (vibrateEnabled) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(150);
		}


		if (notifyUser) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);		 
			notification = new Notification(R.drawable.rec_noti, "", System.currentTimeMillis());	
		}                              

		recordDir = new File(saveDirPath);
		// mkdir creates only the last folder, so older versions rely on the one-level
		// "/SmartVoiceRecordings/" sitting directly under an existing root.
		if (!recordDir.exists()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
				recordDir.mkdirs();
			else 
				recordDir.mkdir();
		}

		// A call while already recording does nothing except the UI changes, vibration and
		// notification setup above.
		if (!recording) {
			recorder = new MediaRecorder();
			startDate = new Date();

			// Codes "0" to "4" map to MediaRecorder sources; any other value leaves the source
			// unset.
			if (audioSource.equals("0")) {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			} else if (audioSource.equals("1")) {
				recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
			} else if (audioSource.equals("2")) {
				recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);
			} else if (audioSource.equals("3")) {
				recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_DOWNLINK);
			} else if (audioSource.equals("4")) {
				recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
			}

			// fileExtension follows the container, and the temp file and the final name both use
			// it.
			if (fileType.equals("0")) {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				fileExtension = ".3gp";
			} else if (fileType.equals("1")) {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				fileExtension = ".mp4";
			} else if (fileType.equals("2")) {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				fileExtension = ".amr";
			}

			// If the chosen encoder is rejected, AMR_NB is tried as a fallback, and a failure
			// there is ignored as well.
			try {
				if (audioQuality.equals("0")) {
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				} else if (audioQuality.equals("1")) {
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
				} else if (audioQuality.equals("2")) {
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				}
			} catch (Exception e) {
				try {
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				} catch (IllegalStateException e2) {                
				}
			}
			// Bit rate and sample rate are optional; any failure is ignored and setup continues
			// without them.
			try {
				recorder.setAudioEncodingBitRate(320000);
				recorder.setAudioSamplingRate(44100);
			} catch (Exception e1) {		
			}

			try {
				// createTempFile inserts a generated string between "temp" and the extension, so
				// each recording gets a fresh file.
				tempFile = File.createTempFile("temp", fileExtension, recordDir);
			} catch (IOException e) {
				// When the chosen folder is unusable, the folder on primary external storage is
				// used; a second failure aborts with the first exception as cause.
				saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + folderPath;
				recordDir = new File(saveDirPath);
				if (!recordDir.exists()) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
						recordDir.mkdirs();
					else 
						recordDir.mkdir();
				}

				try {
					tempFile = File.createTempFile("temp", fileExtension, recordDir);
				} catch (IOException e2) {
					throw new RuntimeException("Oops!, Couldn't create recording audio file", e);	
				}
				// The fallback folder is stored as both chosen and saved folder, with
				// prefInternalHidden set, so later loadPreferences calls keep using it.
				SharedPreferences chosenDirPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor chosenDirPrefsEditor = chosenDirPrefs.edit();
				chosenDirPrefsEditor.putString("prefChosenDir", saveDirPath);
				chosenDirPrefsEditor.putString("prefSavedDir", saveDirPath);
				chosenDirPrefsEditor.putBoolean("prefInternalHidden", true);
				chosenDirPrefsEditor.commit();
			}

			// Repeats the same fallback when the temp file was created without error but does not
			// exist on disk.
			if(!tempFile.exists()) {
				saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + folderPath;
				recordDir = new File(saveDirPath);
				if (!recordDir.exists()) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
						recordDir.mkdirs();
					else 
						recordDir.mkdir();
				}

				try {
					tempFile = File.createTempFile("temp", fileExtension, recordDir);
				} catch (IOException e) {
					throw new RuntimeException("Hmmm!, Couldn't create recording audio file", e);	
				}
				SharedPreferences chosenDirPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor chosenDirPrefsEditor = chosenDirPrefs.edit();
				chosenDirPrefsEditor.putString("prefChosenDir", saveDirPath);
				chosenDirPrefsEditor.putString("prefSavedDir", saveDirPath);
				chosenDirPrefsEditor.putBoolean("prefInternalHidden", true);
				chosenDirPrefsEditor.commit();
			}

			recorder.setOutputFile(tempFile.getAbsolutePath());

			// MediaRecorder needs source, format, encoder and output file set before prepare, and
			// prepare before start; this order cannot change.
			try {
				recorder.prepare();
				recorder.start();
				// The uptime baseline drives timerTask, which is posted at once so the label
				// updates immediately.
				startUptimeMillis = SystemClock.uptimeMillis();
				handler.postDelayed(timerTask, 0);
				startTimeMillis = System.currentTimeMillis();	  
				recording = true;	 

				// The animation is touched only when the activity's record button exists.
				if (RecordingActivity.recordButton != null) {
					if (!RecordingActivity.micAnimation.isRunning()) {
						RecordingActivity.micAnimation.start();
					}
				}
				if (SimpleRecsActivity.recordButton != null) {
					if (!SimpleRecsActivity.micAnimation.isRunning()) {
						SimpleRecsActivity.micAnimation.start();
					}
				}



				// Canceling and reposting id 1101 replaces any earlier "Completed" notification
				// with the recording one.
				if (notifyUser) {
					if (notificationShown == true) {
						notificationManager.cancel(1101); 
						notificationShown = false;
					}
					if (!notificationShown) {
						showNotification(this, true, "Recording Started..", "Touch for details");
						notificationShown = true;
					}
				}
			}
			catch (Exception e) {
				// On any start failure the empty temp file is deleted and the audio source
				// preference is reset to "0" so future starts use the microphone.
				File deleteRecording = new File(tempFile.getAbsolutePath());
				try {
					deleteRecording.delete();
				}
				catch (Exception e2) {
				}

				SharedPreferences audioSourcePrefs = PreferenceManager.getDefaultSharedPreferences(this);

				if (!audioSource.equals("0")) {
					SharedPreferences.Editor audioSourcePrefsEditor = audioSourcePrefs.edit();
					audioSourcePrefsEditor.putString("prefAudioSource", "0");
					audioSourcePrefsEditor.commit();            
				}

				// The failed recorder is released and a fresh one is built with MIC and 3GP, the
				// settings treated here as the most widely supported.
				recorder.release();
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				fileExtension = ".3gp";
				try {
					if (audioQuality.equals("0")) {
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					} else if (audioQuality.equals("1")) {
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
					} else if (audioQuality.equals("2")) {
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					}
				} catch (Exception e1) {
					try {
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					} catch (IllegalStateException e2) {
					}
				}
				try {
					recorder.setAudioEncodingBitRate(320000);
					recorder.setAudioSamplingRate(44100);
				} catch (Exception e2) {
				}

				try {
					tempFile = File.createTempFile("temp", fileExtension, recordDir);
				} catch (IOException e1) {				
					throw new RuntimeException("Aaww!, Couldn't create recording audio file", e1);
				}

				recorder.setOutputFile(tempFile.getAbsolutePath());

				try {
					recorder.prepare();
					recorder.start();
					startUptimeMillis = SystemClock.uptimeMillis();
					handler.postDelayed(timerTask, 0);
					startTimeMillis = System.currentTimeMillis();	
					recording = true;	 
					if (notifyUser) {
						if (notificationShown == true) {
							notificationManager.cancel(1101); 
							notificationShown = false;
						}
						if (!notificationShown) {
							showNotification(this, true, "Recording Started..", "Touch for details");
							notificationShown = true;
						}
					}
				} catch (Exception e4) {
				} 
			}
		}  
	}

	public void stopRecording() {
		if (recording) {
			// The timer totals are cleared a few lines below, so this sum does not carry into the
			// next recording.
			this.accumulatedMillis += elapsedMillis;
			handler.removeCallbacks(timerTask);

			if (vibrateEnabled) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(150);
			}

			elapsedMillis = 0l;
			accumulatedMillis = 0l;
			totalMillis = 0l;

			// stop throws a RuntimeException when no audio data was captured, such as right after
			// start; catching it lets release and the file handling still run.
			try {
				if (recorder != null) {
					recorder.stop();
				}
			}
			catch (RuntimeException e) {                 
			}

			recorder.release();           
			if (RecordingActivity.recordButton != null) {
				if (RecordingActivity.micAnimation.isRunning()) {
					RecordingActivity.micAnimation.stop();
				}
			}
			if (SimpleRecsActivity.recordButton != null) {
				if (SimpleRecsActivity.micAnimation.isRunning()) {
					SimpleRecsActivity.micAnimation.stop();
				}
			}                    

			// Duration comes from wall-clock time since start, not from the uptime timer.
			durationMillis = System.currentTimeMillis() - startTimeMillis;
			String durationFormatted = formatDuration(durationMillis);	

			CharSequence timestamp = DateFormat.format("dd-MM-yyyy hh:mm:aa", startDate);
			String timestampin = timestamp.toString();                                              
			// The hh:mm:aa pattern gives hour, minute and AM/PM marker; colons become hyphens so
			// the file name holds no colons.
			timestampin = timestampin.replaceAll(":","-");	

			File newFile = new File(tempFile.getAbsolutePath());
			// Produces names such as "Smart Voice Recording. Timestamp- dd-MM-yyyy hh-mm-PM.
			// Duration- 42 sec.3gp" in saveDirPath.
			lastFileName = "Smart Voice Recording. Timestamp- " + timestampin + ". Duration- " + durationFormatted + fileExtension;
			recordedFile = new File(saveDirPath, lastFileName);           
			try {
				newFile.renameTo(recordedFile);
			} catch (Exception e) {
				try {
					recordedFile.delete();
				} catch (Exception e4) {                    
				}
				try {
					newFile.delete();
				} catch (Exception e2) {       
				}           
			}

			try {
				// Integer division deletes anything under 2048 bytes: 2047/1024 is 1 and is
				// deleted, while 2048/1024 is 2 and is kept.
				if (recordedFile.length() / 1024 <= 1) {
					recordedFile.delete();
					if (notifyUser) {
						if (notificationShown) {
							notificationManager.cancel(1101); 
							notificationShown = false;
						}
					}
				} else {
					if (notifyUser) {
						if (notificationShown == true) {
							notificationManager.cancel(1101); 
							notificationShown = false;
						}
						if (!notificationShown) {
							showNotification(this, false, "Recording Completed", lastFileName);
							notificationShown = true;
						}
					}
				}
			} catch (Exception e2) {
			}

			recording = false;
			// Registers the kept file in the media database; DATE_ADDED is in seconds, so
			// milliseconds are divided by 1000.
			if (insertIntoMediaStore && recordedFile.exists()) {
				ContentValues values = new ContentValues();        
				values.put(MediaStore.Audio.Media.TITLE, lastFileName);  
				values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);	// in seconds
				values.put(MediaStore.Audio.Media.DATA, recordedFile.getAbsolutePath());  
				ContentResolver contentResolver = getContentResolver();
				final Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				contentResolver.insert(base, values);
			}
		}
	}

	/**
	 * Worked example: 3,725,000 ms gives hr 1, leaving 125,000, then min 2, leaving 5,000, then
	 * sec 5, so the result is "1hr,2 min 05 secs".
	 */
	private String formatDuration(long durationMillis) {
		String duration = "";

		int hr = (int) (durationMillis / 3600000);
		durationMillis -= hr * 3600000;
		int min = (int) (durationMillis / 60000);
		durationMillis -= min * 60000;
		int sec = (int) (durationMillis / 1000);

		if (hr > 0) {
			duration += hr + "hr,";
		} 
		String secString = "";

		// Seconds are zero-padded to two digits; minutes and hours are not.
		if (sec < 10) {
			secString += "0" + sec;
		} else {
			secString += "" + sec;
		}
		// With zero minutes the text uses the singular " sec", as in "42 sec" or, past an hour,
		// "1hr,05 sec".
		if (min == 0) {
			duration += secString + " sec";
		} else {
			duration += min + " min " + secString + " secs";
		}

		// Strips hyphens and colons so the text is safe to embed in the file name.
		duration = duration.replaceAll("-","");
		duration = duration.replaceAll(":","");

		return duration;
	}

	/**
	 * Reads every setting from the default shared preferences; missing keys fall back to the
	 * second arguments, so vibration is off unless enabled.
	 */
	private void loadPreferences(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		this.notifyUser = settings.getBoolean("prefNotifyUser", true);
		this.fileType = settings.getString("prefFileType", "0");
		this.audioSource = settings.getString("prefAudioSource", "0");
		this.insertIntoMediaStore = settings.getBoolean("prefInsertIntoMediaStore", false);
		this.audioQuality = settings.getString("prefAudioQuality", "2");
		this.saveDirPath = settings.getString("prefChosenDir", saveDirPath);
		this.autoSaveCloud = settings.getBoolean("prefAutoSaveCloud", false);
		this.wifiOnly = settings.getBoolean("prefWifiOnly", false);
		this.recordBluetooth = settings.getBoolean("prefRecordBluetooth", false);
		this.vibrateEnabled = settings.getBoolean("prefVibrate", false);
		this.simpleMode = settings.getBoolean("prefSimpleMode", false);		
	}

	/**
	 * The tap target depends on mode: in simple mode a running recording opens SimpleRecsActivity
	 * and a finished one opens RecordingsPlayer; otherwise RecordingActivity opens in both cases.
	 */
	public void showNotification(Context context, boolean recording, String title, String recordingname) {		
		Class c;
		if (simpleMode) {
			if (recording) {
				c = SimpleRecsActivity.class;
			}
			else {
				c = RecordingsPlayer.class;
			}
		}
		else {
			c = RecordingActivity.class;
		}

		NotificationManager mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O, notifications need a channel; channel "000" is created once with high
		// importance, lights and vibration, and reused afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (mNm.getNotificationChannel("000") == null) {
				NotificationChannel notificationChannel = new NotificationChannel("000", "rec", NotificationManager.IMPORTANCE_HIGH);

				notificationChannel.enableLights(true);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				mNm.createNotificationChannel(notificationChannel);
			}
		}

		NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this, "000");
		mBuilder.setSmallIcon(R.drawable.rec);
		mBuilder.setAutoCancel(true);
		Intent notificationPanel;
		// A finished recording's intent carries playRecording "true" plus the full path and the
		// bare file name, so the opened screen can play it.
		if (recording) {
			notificationPanel = new Intent(this, c);
		}
		else {
			notificationPanel = new Intent(this, c);
			notificationPanel.putExtra("playRecording", "true");
			notificationPanel.putExtra("filePath", saveDirPath + "/" + ShakeToRecordService.lastFileName);  
			notificationPanel.putExtra("file", ShakeToRecordService.lastFileName);    
		}

		// CLEAR_TOP brings an existing instance of the target activity forward instead of stacking
		// another copy.
		notificationPanel.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationPanel, PendingIntent.FLAG_UPDATE_CURRENT);	// drops the last recording's extras

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_noti);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setLargeIcon(bitmap);
		mBuilder.setContentTitle(getResources().getString(R.string.app_name));
		mBuilder.setContentText(title);
		mBuilder.setSubText("");

		// Only a finished recording gets a LISTEN button, built from an intent with the same
		// extras as the tap intent.
		if (!recording) {
			Intent playRecordingIntent = new Intent(this, c);
			playRecordingIntent.putExtra("playRecording", "true");
			playRecordingIntent.putExtra("filePath", saveDirPath + "/" + ShakeToRecordService.lastFileName);  
			playRecordingIntent.putExtra("file", ShakeToRecordService.lastFileName);
			PendingIntent playRecordingPending = PendingIntent.getActivity(this, 0, playRecordingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.addAction(android.R.drawable.ic_media_play, "LISTEN", playRecordingPending);
		}

		// Posts under 1101, the same id that startRecording and stopRecording cancel.
		mNm.notify(1101, mBuilder.build());  
	}

	@Override public void onStart(Intent intent, int startId) {
	}

	@Override public void onDestroy() {
		sensorManager.unregisterListener(sensorListener);
		super.onDestroy();
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to restart the service if it is killed, without redelivering the intent.
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * Worked example: totalMillis 125,400 gives 125 seconds, then 2 minutes and 5 seconds, shown
	 * as "02:05"; minutes are not wrapped, so 75 minutes shows "75:00".
	 */
	private Runnable timerTask = new Runnable() {      
		@Override 
		public void run() {
			elapsedMillis  = SystemClock.uptimeMillis() - startUptimeMillis;
			totalMillis = accumulatedMillis + elapsedMillis;
			int seconds = (int) (totalMillis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;


			elapsedText = String.format("%02d", minutes) + ":" + String.format("%02d", seconds); 

			if (RecordingActivity.timerLabel != null) {		
				RecordingActivity.timerLabel.setText(elapsedText);
			}
			if (SimpleRecsActivity.timerLabel != null) {		
				SimpleRecsActivity.timerLabel.setText(elapsedText);
			}

			// Reschedules itself with no delay, so the labels refresh continuously until
			// stopRecording removes the callback.
			handler.postDelayed(this, 0);
		} 
	};

	private final SensorEventListener sensorListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent se) {

			// The very first event only stores the time (see the else branch) and does not update
			// the shake score.
			if (lastShakeTime != null) {
				Calendar now = Calendar.getInstance();
				now.setTime(new Date());
				// Events within one second of the last start or stop are dropped whole, magnitudes
				// included, so one shake cannot both start and stop a recording.
				if ((now.getTimeInMillis() - lastShakeTime.getTimeInMillis()) < 1000) {
					return;
				}

				float x = se.values[0];
				float y = se.values[1];
				float z = se.values[2];

				// Smoothed change of acceleration magnitude, used as shake strength
				previousAcceleration = currentAcceleration;
				// Example: at rest the magnitude is about 9.8 and the delta near 0; a jolt to 25
				// gives a delta of about 15.2, so shakeLevel jumps to about 15.2 and then decays
				// by 10% per event.
				currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
				float delta = currentAcceleration - previousAcceleration;
				shakeLevel = shakeLevel * 0.9f + delta;

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ShakeToRecordService.this);
				// Thresholds are reread on every event, so changes in settings take effect at
				// once; the defaults are 10 to start and 6 to stop.
				int sensitivityStart = preferences.getInt("prefShakeMeter", 10); 
				final int sensitivityStop = preferences.getInt("prefShakeMeterStop", 6);

				if ((!BackgroundRecordingService.serviceRunning) && (shakeEnabled)) {
					// A score above the start threshold only starts; while recordingActive is true
					// it does nothing, so a very strong shake never stops a recording.
					if (shakeLevel > sensitivityStart) {


						if (!recordingActive) {
							// With prefRecordBluetooth set, shakes act only while either activity
							// reports a Bluetooth connection.
							if (recordBluetooth) {
								if (RecordingActivity.bluetoothConnected || SimpleRecsActivity.bluetoothConnected) {
									startRecording();
									recordingActive = true;
									lastShakeTime = Calendar.getInstance();
								}
							}
							else {
								startRecording();
								recordingActive = true;
								lastShakeTime = Calendar.getInstance();
							}
						}
					}                     
					else if ((shakeLevel > sensitivityStop)) {
						if (recordBluetooth) {
							if (RecordingActivity.bluetoothConnected || SimpleRecsActivity.bluetoothConnected) {
								if (recordingActive) {
									stopRecording();
									recordingActive = false;
									lastShakeTime = Calendar.getInstance();

									if (simpleMode) {
										if (SimpleRecsActivity.recordButton != null) {
											// Screen diagonal in inches from pixels over density
											// times 160: 1080 x 1920 pixels at density 3 gives
											// 2.25 x 4 inches, about 4.6, so the small layout is
											// used.
											DisplayMetrics dm = ShakeToRecordService.this.getResources().getDisplayMetrics();
											double wp = dm.widthPixels;
											double hp = dm.heightPixels;
											double dens=dm.density * DisplayMetrics.DENSITY_DEFAULT;
											double wi = wp / dens;
											double hi = hp / dens;
											double x1 = Math.pow(wi,2);
											double y1 = Math.pow(hi,2);
											double diagonalInches = Math.sqrt(x1+y1);

											// Screens over 8 inches get the large button and a
											// 60sp timer; others get the simple button and 40sp.
											if (diagonalInches > 8 ) {
												SimpleRecsActivity.recordButton.setImageResource(R.drawable.rec_large);
												SimpleRecsActivity.timerLabel.setTextSize(60f);
											}
											else {
												SimpleRecsActivity.recordButton.setImageResource(R.drawable.simple_rec);
												SimpleRecsActivity.timerLabel.setTextSize(40f);
											}
											SimpleRecsActivity.recordButton.setVisibility(ImageView.VISIBLE);
											SimpleRecsActivity.timerLabel.setText(elapsedText);
										}
									} else {
										if (RecordingActivity.recordButton != null) {
											// Hands the new recording to the RecordingActivity
											// instance created in onCreate, then restores the
											// buttons hidden in startRecording.
											recordingActivity.selectedPath = saveDirPath + "/" + lastFileName;
											recordingActivity.selectedName = lastFileName;
											RecordingActivity.recordButton.setImageResource(R.drawable.rec);
											RecordingActivity.timerLabel.setTextSize(28f);
											RecordingActivity.recordButton.setVisibility(ImageView.VISIBLE);
											RecordingActivity.recPreferencesButton.setVisibility(ImageView.VISIBLE);

											// NEW_TASK is required when an activity is started
											// from a service context; CLEAR_TOP reuses an open
											// RecordingActivity.
											Intent i = new Intent(ShakeToRecordService.this, RecordingActivity.class);
											i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(i);

											RecordingActivity.timerLabel.setText(elapsedText);
										}
									}                        
								}
							}
						}

						else {
							// Same stop and UI restore as above, applied without the Bluetooth
							// condition.
							if (recordingActive) {
								stopRecording();
								recordingActive = false;
								lastShakeTime = Calendar.getInstance();

								if (simpleMode) {
									if (SimpleRecsActivity.recordButton != null) {
										DisplayMetrics dm = ShakeToRecordService.this.getResources().getDisplayMetrics();
										double wp = dm.widthPixels;
										double hp = dm.heightPixels;
										double dens=dm.density * DisplayMetrics.DENSITY_DEFAULT;
										double wi = wp / dens;
										double hi = hp / dens;
										double x1 = Math.pow(wi,2);
										double y1 = Math.pow(hi,2);
										double diagonalInches = Math.sqrt(x1+y1);

										if (diagonalInches > 8 ) {
											SimpleRecsActivity.recordButton.setImageResource(R.drawable.rec_large);
											SimpleRecsActivity.timerLabel.setTextSize(60f);
										}
										else {
											SimpleRecsActivity.recordButton.setImageResource(R.drawable.simple_rec);
											SimpleRecsActivity.timerLabel.setTextSize(40f);
										}
										SimpleRecsActivity.recordButton.setVisibility(ImageView.VISIBLE);
										SimpleRecsActivity.timerLabel.setText(elapsedText);
									}
								} else {
									if (RecordingActivity.recordButton != null) {
										recordingActivity.selectedPath = saveDirPath + "/" + lastFileName;
										recordingActivity.selectedName = lastFileName;
										RecordingActivity.recordButton.setImageResource(R.drawable.rec);
										RecordingActivity.timerLabel.setTextSize(28f);
										RecordingActivity.recordButton.setVisibility(ImageView.VISIBLE);
										RecordingActivity.recPreferencesButton.setVisibility(ImageView.VISIBLE);

										Intent i = new Intent(ShakeToRecordService.this, RecordingActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);

										RecordingActivity.timerLabel.setText(elapsedText);
									}
								}          
							}
						}
					}
				}
			} else {
				// Starts the one-second mute from the first event, so shakes count only about a
				// second after the listener is registered.
				lastShakeTime = Calendar.getInstance();
			}   
		}
	};
	/**
	 * startUptimeMillis is the uptime when recording began; timerTask updates elapsedMillis and
	 * totalMillis, and stopRecording clears all four.
	 */
	long startUptimeMillis = 0, elapsedMillis = 0, accumulatedMillis=0, totalMillis=0;
	/**
	 * Created when the service is constructed, so it posts to that thread's looper, which is where
	 * timerTask updates the views.
	 */
	private Handler handler = new Handler();
	/**
	 * onBind returns this binder; it exposes no methods, so bound clients get only the connection.
	 */
	private final IBinder binder = new ShakeBinder();

	public class ShakeBinder extends Binder {

	}
}
