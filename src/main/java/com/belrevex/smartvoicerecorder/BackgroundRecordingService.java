/*
 * Runs an Android service that records audio into a temporary file and, on stop, renames it to a
 * name built from the start time and duration, then optionally registers it with the MediaStore.
 * Preferences are read in onCreate and read again on each start, and startRecording builds a
 * MediaRecorder from them. If setup fails, it falls back first to the standard external storage
 * directory and then to a microphone/3GP setup, and it saves these fallbacks back into the
 * preferences. While recording, a Handler-driven runnable writes the elapsed time into static
 * timer labels of two activities. Static flags such as serviceRunning, notificationShown and
 * lastFileName are visible to other classes, and stopRecording does nothing unless a successful
 * startRecording has set isRecording.
 */
package com.belrevex.smartvoicerecorder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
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
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * A bound client reaches this instance through LocalBinder.getService and can call startRecording
 * and stopRecording on it directly.
 */
public class BackgroundRecordingService extends Service {

	MediaRecorder recorder;
	/**
	 * The recorder writes into tempFile, which is created inside recordingDir; at stop it is
	 * renamed to finalFile.
	 */
	File tempFile, finalFile, recordingDir;
	boolean vibrateEnabled = true;
	/**
	 * Static, so the state is shared across instances; it records whether notification 1101 is
	 * currently posted.
	 */
	static boolean notificationShown;
	static NotificationManager notificationManager;
	Notification notification;
	boolean isRecording = false;
	Date startDate;
	/**
	 * startTime is the wall-clock time in ms, set only after recorder.start succeeds; duration is
	 * worked out from it in stopRecording and used in the file name.
	 */
	Long startTime, duration;
	// Whatever values you see below are defaults
	// to avoid errors. Actual values depend upon user
	// preferences.
	String audioSource = "1";
	/**
	 * startRecording overwrites this from fileType, and it ends both the temp file name and the
	 * final file name.
	 */
	String fileExtension = ".3gp";
	String audioQuality = "2";
	/**
	 * resolveSaveDir fills this in onCreate, and then loadPreferences replaces it with
	 * prefChosenDir when that key is set.
	 */
	String saveDirPath = "";
	boolean notifyUser = true;
	String fileType = "0";
	boolean insertIntoMediaStore = false;
	/**
	 * Name of the last saved recording, which showNotification puts into the completion intents as
	 * extras.
	 */
	static String lastFileName = "";
	boolean autoSaveCloud = false;
	boolean wifiOnly = false;
	boolean simpleMode;
	
	/**
	 * Timer state: startElapsed is the uptime when recording started and sessionElapsed is the
	 * time since then. accumulatedElapsed adds up earlier sessions of this instance, and
	 * totalElapsed is the sum that gets shown.
	 */
	private long startElapsed = 0L;
	private Handler timerHandler = new Handler();
	long sessionElapsed = 0L;
	long accumulatedElapsed = 0L;
	long totalElapsed = 0L;
	
    private final IBinder binder = new LocalBinder();
	String storageSubPath;
	
	static boolean serviceRunning;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    	/**
    	 * Returns the outer service instance, so callers skip intents and call its methods
    	 * directly.
    	 */
    	BackgroundRecordingService getService() {
            return BackgroundRecordingService.this;
        }
    }
	
	@Override
	public void onCreate() {		
		super.onCreate();
		
		// From KITKAT on, the sub path sits under the app-specific Android/data/<package> folder,
		// followed by the resource path; older versions use the resource path alone.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		storageSubPath = "/Android/data/" + getPackageName() 
		+ 	getResources().getString(R.string.local_rec_path);
		else storageSubPath = getResources().getString(R.string.local_rec_path);
		
		// This runs before loadPreferences so the resolved directory acts as the default when
		// prefChosenDir is missing.
		resolveSaveDir();
		
		loadPreferences(getApplicationContext());
		
	}
	
	/**
	 * Joins every root returned by RecordingActivity.getExternalStorageRoots into one string. It
	 * uses that string only if it is non-empty, contains "/" and has no "]"; otherwise it uses the
	 * standard external storage directory, and any exception leads to that same default.
	 */
	private void resolveSaveDir(){
		try{
			//Get list of storage paths
			StringBuilder pathBuilder = new StringBuilder();
	        for (String path : RecordingActivity.getExternalStorageRoots()) {
				pathBuilder.append(path);
			}
	        
	        String pathString = pathBuilder.toString();			
			
			if( !pathString.equals("") && pathString.contains("/")
					&& ! pathString.contains("]")){
					saveDirPath = 
							pathString
							+ storageSubPath;
			} else {
				saveDirPath =
						Environment.getExternalStorageDirectory()
						.getAbsolutePath()
				+ storageSubPath;
			}
			
		}catch(Exception ste){
				saveDirPath =
						Environment.getExternalStorageDirectory()
						.getAbsolutePath()
				+ storageSubPath;
			}
	}
	
	/**
	 * Both onStart and onStartCommand start a recording; the isRecording guard inside
	 * startRecording stops a second call from building another recorder.
	 */
	@Override
	public void onStart(Intent intent, int startid) {
		serviceRunning = true;
		startRecording(new Date(), getApplicationContext());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		serviceRunning = true;
		startRecording(new Date(), getApplicationContext());
	
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// recreated service then calls onStartCommand again.
		return START_STICKY;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void startRecording(Date startDate, Context context) {
		
		// Returns before loading preferences or vibrating while ShakeToRecordService reports that
		// a recording is active.
		if(ShakeToRecordService.recordingActive)
			return;
				
		// Reloads preferences so settings changed since onCreate take effect; this also resets
		// saveDirPath to prefChosenDir.
		loadPreferences(context);
		
		if(vibrateEnabled)
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);		
		
		// The manager is kept in a static field for the cancel(1101) calls made later in this
		// method and in stopRecording.
		if (notifyUser) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.rec_noti, "",
					System.currentTimeMillis());
		}
		
		// mkdirs creates any missing parent folders, while mkdir creates only the last one.
		// Neither result is checked; a failure shows up later when the temp file is created.
		recordingDir = new File(saveDirPath);

		// make the dir, if it doesn't already exist
		if (!recordingDir.exists())
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				recordingDir.mkdirs();
			else
				recordingDir.mkdir();

		if(!isRecording){
		recorder = new MediaRecorder();
		this.startDate = startDate;

		// Get audioSource from preferences
		if (audioSource.equals("0"))
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		else if (audioSource.equals("1"))
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
		else if (audioSource.equals("2"))
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);
		else if (audioSource.equals("3"))
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_DOWNLINK);
		else if (audioSource.equals("4"))
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);

		// Get fileType from preferences
		if (fileType.equals("0")) {
			// If fileType matches none of the values, no output format is set and fileExtension
			// keeps its previous value.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			fileExtension = ".3gp";
		}
		else if (fileType.equals("1")) {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			fileExtension = ".mp4";
		}
		else if (fileType.equals("2")) {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			fileExtension = ".amr";
		}
		// setAudioEncoder throws IllegalStateException when called out of order, for example with
		// no output format set; the catch then tries AMR_NB and ignores that failure too.
		try{// to handle corrupt pref value
		// Get audioQuality from preferences
		if (audioQuality.equals("0"))
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			else if (audioQuality.equals("1"))
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
				else if (audioQuality.equals("2"))
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}catch(Exception e){
			try{ recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); }catch(IllegalStateException ex){}
		}
		
		try{
			// Asks for 320 kbps at 44.1 kHz; any exception is ignored so setup continues.
			recorder.setAudioEncodingBitRate(320000);
			recorder.setAudioSamplingRate(44100);
		}catch(Exception ex){}

		try {
			// createTempFile puts random digits between "temp" and the extension, for example
			// temp123456.3gp; stopRecording later replaces this name.
			tempFile = File.createTempFile("temp", fileExtension, recordingDir);

		} catch (IOException e) {

			// Come on, choose something here!
			saveDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
							+ storageSubPath;
			// If the chosen directory cannot hold the file, switches to standard external storage
			// plus the sub path.
			recordingDir = new File(saveDirPath);

			// make the dir, if it doesn't already exist
			if (!recordingDir.exists())
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					recordingDir.mkdirs();
				else
					recordingDir.mkdir();

			try {

				tempFile = File.createTempFile("temp", fileExtension,
						recordingDir);

			} catch (IOException ex) {
				// A second failure throws out of startRecording, so the start command itself
				// fails.
				throw new RuntimeException(
						"Oops!, Couldn't create recording audio file", ex);

			}

			
			// Saves the fallback as both the chosen and the saved directory, so the next
			// loadPreferences starts there.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("prefChosenDir", saveDirPath);
			editor.putString("prefSavedDir", saveDirPath);	
			editor.putBoolean("prefInternalHidden", true);
			editor.commit();

		}
		
		// The same fallback as the catch above, here for when createTempFile returned but the file
		// does not exist.
		if(!tempFile.exists()){

			// Come on, choose something here!
			saveDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
							+ storageSubPath;
			recordingDir = new File(saveDirPath);

			// make the dir, if it doesn't already exist
			if (!recordingDir.exists())
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					recordingDir.mkdirs();
				else
					recordingDir.mkdir();

			try {

				tempFile = File.createTempFile("temp", fileExtension,
						recordingDir);

			} catch (IOException ex) {
				throw new RuntimeException(
						"Hmmm!, Couldn't create recording audio file", ex);

			}
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("prefChosenDir", saveDirPath);
			editor.putString("prefSavedDir", saveDirPath);	
			editor.putBoolean("prefInternalHidden", true);
			editor.commit();
			
		}

		// The output file has to be set before prepare, which checks the whole configuration.
		recorder.setOutputFile(tempFile.getAbsolutePath());

		try {
			recorder.prepare();
			recorder.start();
			//for in app timer
			startElapsed = SystemClock.uptimeMillis();
			// A delay of 0 queues timerTask for this Handler's next loop pass; it keeps running
			// until removeCallbacks in stopRecording.
			timerHandler.postDelayed(timerTask, 0);
			
			startTime = System.currentTimeMillis();
			isRecording = true;
			// RecordingActivity.micAnimation is used without a null check, so it must be set
			// before a recording starts; otherwise the exception goes to the catch below.
			if(!RecordingActivity.micAnimation.isRunning()) 
				RecordingActivity.micAnimation.start();//mic drawable pulse effect
			if(SimpleRecsActivity.micAnimation != null && !SimpleRecsActivity.micAnimation.isRunning()) 
				SimpleRecsActivity.micAnimation.start();//mic drawable pulse effect
			if(notifyUser){
				// Any notification already posted is removed before the start notification is
				// posted again.
				if(notificationShown){
					notificationManager.cancel(1101);
					notificationShown = false;
				}
				if(!notificationShown){//to prevent duplicate notification
					showNotification(context, true, "Recording Started..", "Touch for details");
					notificationShown = true;
				}
				
			}//end if
		}catch (Exception e) {
			// Any exception from prepare, start or the UI updates above lands here. The half-made
			// temp file is deleted and a microphone/3GP setup is tried.
			File f = new File(tempFile.getAbsolutePath());
			try{f.delete();}catch(Exception ex){}
			
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Saves the microphone source so the next loadPreferences no longer picks the source
			// that failed.
			if(!audioSource.equals("0")){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("prefAudioSource", "0");
				editor.commit();
			}			
			//on error, try safe option..
			recorder.release();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);			
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			fileExtension = ".3gp";
			// Uses the same encoder mapping as above, now paired with the THREE_GPP format set
			// just before.
			try{// to handle corrupt pref value
			// Get audioQuality from preferences
			if (audioQuality.equals("0"))
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				else if (audioQuality.equals("1"))
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
					else if (audioQuality.equals("2"))
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}catch(Exception ex){
				try{ recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); }catch(IllegalStateException ex2){}
			}
			
			try{
				recorder.setAudioEncodingBitRate(320000);
				recorder.setAudioSamplingRate(44100);
			}catch(Exception ex){}

			try {
				tempFile = File.createTempFile("temp", fileExtension, recordingDir);

			} catch (IOException ex) {
				throw new RuntimeException(
						"Aaww!, Couldn't create recording audio file", ex);
			}
			
			recorder.setOutputFile(tempFile.getAbsolutePath());
			
			try {
				recorder.prepare();
				recorder.start();
				//for in app timer
				startElapsed = SystemClock.uptimeMillis();
				timerHandler.postDelayed(timerTask, 0);
				
				startTime = System.currentTimeMillis();
				isRecording = true;
				// Unlike the first attempt, this path starts no mic animations.
				if(notifyUser){
					if(notificationShown){
						notificationManager.cancel(1101);
						notificationShown = false;
					}
					if(!notificationShown){//to prevent duplicate notification
						showNotification(context, true, "Recording Started..", "Touch for details");
						notificationShown = true;
					}
					
				}//end if
				
			}catch (Exception ex) {
				//no more safe fallback left: let go of the recorder, tell the user and stop
				recorder.release();
				tempFile.delete();
				Toast.makeText(context, "Couldn't start recording", Toast.LENGTH_LONG).show();
				// Clears the static flag and ends the service because neither setup could record.
				serviceRunning = false;
				stopSelf();
			}			

		}//end of try/catch
		}

	}
	
	/**
	 * Does work only while isRecording is true. It stops the timer and the recorder, renames the
	 * file, deletes near-empty results, updates the notification and, if enabled, adds a
	 * MediaStore entry.
	 */
	public void stopRecording(Context context) {
		
		if (isRecording) {
			// Adds the finished session to the total before the timer stops, so a later start
			// continues counting from here.
			accumulatedElapsed += sessionElapsed;
			timerHandler.removeCallbacks(timerTask);
			if(vibrateEnabled)
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);//stop vibration
			
			try{
				recorder.stop();
			}catch(IllegalStateException iex){
				//on early stopping recording
				//throws Stop failed exception
			}
			// Releasing after the attempt to stop frees the recorder even if stop threw; the next
			// start builds a new one.
			recorder.release();			
			if(RecordingActivity.micAnimation.isRunning()) 
				RecordingActivity.micAnimation.stop();//stop mic pulse
			if(SimpleRecsActivity.micAnimation != null && SimpleRecsActivity.micAnimation.isRunning()) 
				SimpleRecsActivity.micAnimation.stop();//stop mic pulse

			
			// Wall-clock duration, for example 65,000 ms, which formatDuration turns into "1 min
			// 05 secs".
			duration = System.currentTimeMillis() - startTime;	
			String time = formatDuration(duration);
			String currentDateTime = DateFormat.format("dd-MM-yyyy hh:mm:aa",
					startDate).toString();
			// Colons are not allowed in the name, so a time like 02:07:PM becomes 02-07-PM.
			currentDateTime = currentDateTime.replaceAll(":", "-");

			File newFile = new File(tempFile.getAbsolutePath());

			// Two recordings whose start minute and duration text are the same get the same name.
			lastFileName = "Smart Voice Recording. Timestamp- " 
					+ currentDateTime + ". Duration- "+ time 
					+ fileExtension;
			finalFile = new File(saveDirPath, lastFileName);
			try {

				// The temp file and the final name are both in saveDirPath, so this is a rename
				// within the same folder.
				newFile.renameTo(finalFile);
			}catch (Exception ex) {
				try{finalFile.delete();}catch(Exception ex2){}
				try{newFile.delete();}catch(Exception ex3){}
			}
								
			try {
				// Whole-KB division treats anything under 2048 bytes as blank: 2047/1024 is 1 and
				// the file is deleted, while 2048/1024 is 2 and it is kept.
				if (((finalFile.length() / 1024) <= 1)) {
					// if file is blank
					finalFile.delete();

					if(notifyUser && notificationShown)
					{notificationManager.cancel(1101);
					notificationShown = false;}
				} else {
					
					// Replaces the start notification with a completion one that names the saved
					// file.
					if(notifyUser && notificationShown){
						notificationManager.cancel(1101);
						notificationShown = false;
					}
					
					if(notifyUser && !notificationShown){
						showNotification(context, false, "Recording Completed", lastFileName);
						notificationShown = true;//to prevent duplicate notification
					}
				}
							
			} catch (Exception exx) {
			}
			// Cleared only after the file is handled, so the next startRecording builds a fresh
			// recorder.
			isRecording = false;
			
			// The exists check skips files deleted as blank; DATE_ADDED is in seconds, as the
			// column expects.
			if(insertIntoMediaStore && finalFile.exists()){
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.TITLE, lastFileName);
				values.put(MediaStore.Audio.Media.DATE_ADDED,
					    System.currentTimeMillis() / 1000);	// in seconds
				values.put(MediaStore.Audio.Media.DATA, finalFile.getAbsolutePath());
				context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
			
			

		}//end of isRecording if statement
		
	}
	
	//formats a duration for the recording's file name
	private String formatDuration(long durationMilliSecond){
		// Worked example: 3,725,000 ms gives hr 1, min 2 and sec 5, so "1hr,2 min 05 secs"; 45,000
		// ms gives "45 sec". Seconds are always padded to two digits.
		String duration = "";
		int hr = (int) ((durationMilliSecond / (1000 * 60 * 60)));
		int min = (int) ((durationMilliSecond % (1000 * 60 * 60)) / (1000 * 60));
		int sec = (int) ((durationMilliSecond % (1000 * 60 * 60)) % (1000 * 60) / (1000));
		
		if (hr > 0)
			duration += hr + "hr,";

		String second = ""; //"" used purposefully, not a mistake.
		if (sec < 10)
			second += "0" + sec;
		else
			second += sec + "";
		if (min == 0)
			duration += second + " sec";
		else
			duration += min + " min " + second + " secs";		
		
		// Removes dashes and colons so the text can go straight into a file name.
		duration = duration.replaceAll("-", "");
		duration = duration.replaceAll(":", "");
		
		return duration;
	}
	
	/**
	 * Note the defaults here: audioSource "0" (microphone) and vibration false, which override the
	 * field defaults after the first load. The current saveDirPath is used when prefChosenDir is
	 * missing.
	 */
	private void loadPreferences(Context c){
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		
		notifyUser = prefs.getBoolean("prefNotifyUser", true);
		fileType = prefs.getString("prefFileType", "0");
		audioSource = prefs.getString("prefAudioSource", "0");
		insertIntoMediaStore = prefs.getBoolean("prefInsertIntoMediaStore", false);
		audioQuality = prefs.getString("prefAudioQuality", "2");
		saveDirPath = prefs.getString("prefChosenDir",
				saveDirPath);
		autoSaveCloud = prefs.getBoolean("prefAutoSaveCloud", false);
		wifiOnly = prefs.getBoolean("prefWifiOnly", false);
		vibrateEnabled = prefs.getBoolean("prefVibrate", false);
		simpleMode = prefs.getBoolean("prefSimpleMode", false);
	}//end loadPreferences
	
	/**
	 * In simple mode, a tap opens SimpleRecsActivity while recording and RecordingsPlayer after
	 * completion; otherwise it opens RecordingActivity. The notification is posted under id 1101,
	 * the id that the cancel calls use.
	 */
	public void showNotification(Context c, boolean isStart, String title, String content){
		
		Class activityClass;
		if(simpleMode)
		if(isStart)
			activityClass = SimpleRecsActivity.class;
		else activityClass = RecordingsPlayer.class;
	
		else
			activityClass = RecordingActivity.class;
		
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// From O on, notifications need a channel; channel "000" is created once with high
		// importance, lights and a vibration pattern.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		 {   
			 if (mNotificationManager.getNotificationChannel("000") == null) {
	                NotificationChannel channel = new NotificationChannel(
	                    "000", "rec",
	                    NotificationManager.IMPORTANCE_HIGH  );
	            channel.enableLights(true);
	            channel.enableVibration(true);
	            long[] vibPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
	            channel.setVibrationPattern(vibPattern);
	            mNotificationManager.createNotificationChannel(channel); }
			
		 }
		
		// NotificationCompat ignores the channel id on versions before O.
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this,
		        			"000");
		mBuilder.setSmallIcon(R.drawable.rec);
		mBuilder.setAutoCancel(true);
		
		Intent resultIntent;
		if(isStart)
			resultIntent = 
				new Intent(this, activityClass);
		else{
		// The completion intent carries a play flag, the full path (directory, "/" and name) and
		// the bare file name.
		resultIntent = 
				new Intent(this, activityClass);
		//Simple Mode - Listen prompt
		resultIntent.putExtra("playRecording", "true");
		resultIntent.putExtra("filePath", saveDirPath/*Recordings dir*/+ "/"
				+ lastFileName /*fileName*/);					
		resultIntent.putExtra("file", lastFileName);	
		}
		
		// CLEAR_TOP reuses an instance of the activity already in the task and closes any
		// activities above it.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);	// drops the last recording's extras
		mBuilder.setContentIntent(resultPendingIntent);		
		mBuilder.setLargeIcon(
				BitmapFactory.decodeResource(this.getResources(),
		        		R.drawable.rec_noti));				
		mBuilder.setContentTitle(getResources().getString(R.string.app_name));
		mBuilder.setContentText(title);
		mBuilder.setSubText("");
		
		if (!isStart) {
			
			Intent listenRecording = new Intent(this, activityClass );
			//Simple Mode - Listen prompt
			listenRecording.putExtra("playRecording", "true");
			listenRecording.putExtra("filePath", saveDirPath/*Recordings dir*/+ "/"
					+ lastFileName /*fileName*/);					
			listenRecording.putExtra("file", lastFileName);								
							
			// The LISTEN action uses the same activity, request code 0 and extras as the content
			// intent, so both resolve to the same PendingIntent.
			mBuilder.addAction(
					android.R.drawable.ic_media_play, "LISTEN",
					PendingIntent.getActivity(this, 0,
													listenRecording,
													PendingIntent.FLAG_UPDATE_CURRENT));	
								
		}

		// the id allows updating or cancelling the notification later on.
		mNotificationManager.notify(1101, mBuilder.build());
		
	}

	
	/**
	 * Turns uptime since the start, plus earlier sessions, into mm:ss; minutes are not capped, so
	 * 3,725 s shows as "62:05".
	 */
	private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
                sessionElapsed = SystemClock.uptimeMillis()- startElapsed;
                totalElapsed = accumulatedElapsed + sessionElapsed;
                int seconds = (int) (totalElapsed/1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                // Either activity's label may be null, so each one is written only when it is set.
                if(RecordingActivity.timerLabel != null)
                	RecordingActivity.timerLabel.setText(String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds));
                if(SimpleRecsActivity.timerLabel!= null)
                	SimpleRecsActivity.timerLabel.setText(String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds));
                // Reposts itself with no delay, so the labels refresh on every loop pass until
                // stopRecording removes it.
                timerHandler.postDelayed(this, 0);
        }
    };
	
}//end class
