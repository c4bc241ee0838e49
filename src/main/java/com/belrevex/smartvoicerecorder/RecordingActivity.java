/*
 * Main screen of the voice recorder. It lists the files in the recording folder and plays a chosen
 * one with a seek bar and time labels. It starts and stops recording through a bound background
 * service, and can switch the same list to browse the device's audio library by album, artist or
 * title. Playback state lives in shared fields (player, playState, suppressPlay, selectedPath and
 * selectedName) that the row-click handlers, button cases and lifecycle callbacks all read and
 * rewrite, while progressUpdater reposts itself on handler every 100 ms while a player exists. In
 * library mode, trackMode is true, the list shows cursor rows, and currentMode decides what a
 * tapped row opens. Around this it loads ads, asks for storage and microphone permissions, counts
 * launches and record taps to prompt for a rating, and follows Bluetooth SCO state for Bluetooth
 * recording.
 */
package com.belrevex.smartvoicerecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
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
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Extends ListActivity so getListView and setListAdapter address the one list that shows either
 * recording rows or library cursor rows; the activity is also the click listener for every button
 * wired in onCreate and the listener of the seek bar.
 */
public class RecordingActivity extends ListActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	ImageButton playButton,hideButton,restoreButton,stopButton,deleteButton,editButton,
	restoreRecorderButton,shareButton,facebookButton,twitterButton,deleteAllButton,searchButton;
	/**
	 * Static and package-visible, so it outlives the instance; bindRecordingServiceIfRunning and
	 * toggleRecording swap its image and onKeyDown sets it to null when Back leaves the screen.
	 */
	static ImageButton recordButton;
	static ImageButton recPreferencesButton;
	/**
	 * Full-screen ad requested in onCreate and requested again each time it closes; only
	 * showInterstitial displays it.
	 */
	private InterstitialAd interstitialAd; 
	EditText searchEdit;
	Button tracksButton,recsButton,internalAlbumButton,externalAlbumButton,internalArtistButton,
	externalArtistButton,internalTitleButton,externalTitleButton;
	/**
	 * Counts Back presses when no empty search result is shown: the first press only shows a
	 * toast, a later one exits.
	 */
	int backPressCount = 0;
	/**
	 * Folder suffix that resolveRecordingDirectory appends to a storage root.
	 */
	String recordingSubPath;
	 Resources resources;
	/**
	 * Frame animation on the mic image; it runs while a recording, in the service or
	 * shake-triggered, is active when the screen opens.
	 */
	static AnimationDrawable micAnimation;
	/**
	 * Recording timer text; bindRecordingServiceIfRunning enlarges it to 50 while the
	 * shake-triggered recording is active.
	 */
	static TextView timerLabel;
	// List modes of the media browser; currentMode tells how a tapped row is handled
	private static int modeInternalAlbum=0,modeInternalArtist=1,modeInternalTitle=2,modeExternalAlbum=3,
			modeExternalArtist=4,modeExternalTitle=5,modeTrackFile=7,modeTitleTracks=8,modeAlbumTracks=9,modeArtistTracks=10,
			currentMode=modeAlbumTracks;
	/**
	 * Text typed for a library search; searchMediaCursor wraps it in % wildcards before querying.
	 */
	EditText trackSearchInput;
	/**
	 * Spinner entries: index 0 is a prompt rather than a search, and the listener returns the
	 * spinner to it after every search.
	 */
	private static final String[] searchOptions = {"Search By:","Track Title","Album Title","Artist Name"};
	Spinner searchSpinner;
	/**
	 * True while the list shows the audio library instead of recordings; every row-click handler
	 * branches on it first.
	 */
	boolean trackMode;
	RelativeLayout motherLayout,listItemsLayout;
	LinearLayout topBarLayout;
	ScrollView recorderScroller;
	/**
	 * Cursor behind the library list; queryMediaCursor, openTrackList, openFilteredTrackList and a
	 * successful searchMediaCursor replace it, and a tapped position is always resolved against
	 * the current one.
	 */
	Cursor cursor;
	Animation slideOutLeftAnim,slideOutRightAnim,slideInLeftAnim,slideInRightAnim;
	/**
	 * Set when a file search found nothing; the next Back then restarts this activity instead of
	 * asking for a second press.
	 */
	boolean noResultsShown=false;
	ImageView effectsView,micView;
	AnimationDrawable playingAnimation;
	/**
	 * 1 means playing, so the next play tap pauses; 0 means paused, so the next tap resumes the
	 * same player.
	 */
	private int playState = 1;
	/**
	 * Raised by stopPlayback; while it is true a play tap builds a new player through
	 * startPlayback, because the stopped one has been released.
	 */
	boolean suppressPlay = false;
	private SeekBar seekBar;
	private TextView currentTimeLabel,totalTimeLabel,recordingNameView;
	/**
	 * Folder whose files are listed, searched, played, deleted and edited;
	 * resolveRecordingDirectory sets it and loadPreferences replaces it with prefChosenDir when
	 * that preference is stored.
	 */
	String recordingDir = "",audioSource = "";
	/**
	 * Rows behind the recordings list, also reused for search results; when there is nothing to
	 * list it holds a single placeholder row whose text the click handlers recognise.
	 */
	ArrayList<RecordingItem> recordingItems = new ArrayList<RecordingItem>();
	ListView recordingList;
	/**
	 * Adapter over recordingItems for recordings mode; the file search builds separate adapters
	 * over the same list.
	 */
	RecordingListAdapter recordingAdapter;
	/**
	 * Current player; its mediaPlayer is released before a new player is built, when playback is
	 * stopped and when the screen is left.
	 */
	AudioPlayer player;
	/**
	 * The same intent starts, binds and stops BackgroundRecordingService.
	 */
	Intent serviceIntent;
	/**
	 * Set when the binding connects and cleared on disconnect; toggleRecording calls it to end a
	 * recording.
	 */
	private BackgroundRecordingService recordingService;
	/**
	 * Path and display name of the file the player uses; both stay empty until a row is tapped, a
	 * recording is saved or a file arrives in the intent, and startPlayback does nothing while the
	 * path is empty.
	 */
	String selectedPath = "",selectedName="";
	/**
	 * Main-thread handler for progressUpdater ticks and the delayed interstitial reload.
	 */
	private Handler handler = new Handler();
	/**
	 * Shown while delete-all runs and dismissed in its onPostExecute.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Both are read in loadPreferences: looping applies to each new player, and the second flag
	 * brings a hidden recorder panel back when a row is played.
	 */
	boolean loopPlayback = true,hideListOnPlay=true;
	private boolean bluetoothRecordingEnabled;
	/**
	 * Updated by bluetoothReceiver from SCO state broadcasts; with Bluetooth recording on, the
	 * record button refuses to start while this is false.
	 */
	public static boolean bluetoothConnected;
	/**
	 * Delete-all task, kept so Back after an empty search can cancel it while it runs.
	 */
	AsyncTask<String, Void, String> currentTask;
	/**
	 * Library controls, made visible only while trackMode is true.
	 */
	RelativeLayout trackItemsLayout;
	TextView dividerView;
	/**
	 * Holds whichever ad loaded last; every successful load clears it first.
	 */
	FrameLayout adPlaceholder;
	/**
	 * lastAcceleration is the newest magnitude, currentAcceleration the one before it, and
	 * shakeLevel a decaying sum of their differences.
	 */
	private float lastAcceleration,currentAcceleration,shakeLevel;
	private SensorManager sensorManager;
	/**
	 * Builds the screen in order: ads, layout and storage path, tabs and search spinner, views and
	 * swipe handling, folder and preferences, recording list and service binding, buttons, then
	 * any file passed in the intent. The lock and simple-mode checks come after the views exist
	 * and return early, so when either fires, the shake listener, Bluetooth receiver, rate counter
	 * and permission requests below are not set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here so the first onResume after creation does not show the interstitial;
		// onPause sets it again.
		interstitialPending = false;
		// The first interstitial request goes out at creation so an ad can be ready by the time
		// the screen is resumed after a pause.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener(){

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// A fresh request after each close keeps an ad ready for the next
				// showInterstitial.
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int arg0) {
				super.onAdFailedToLoad(arg0);
				// A failed load is retried through handler: with a connection the delay is 0.
				final AdRequest adRequest = new AdRequest.Builder().build();
				handler.postDelayed(new Runnable() {
					public void run() {
						interstitialAd.loadAd(adRequest);
					}
				}, isNetworkConnected() ? 0 : 60000);	// offline, ask again a minute later
			}
			
			
		});
		setContentView(R.layout.recording);
		resources = getResources();
		// On KitKat and later the sub-path is nested under Android/data followed by the package
		// name; earlier versions use the resource path alone.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			recordingSubPath = "/Android/data/"+getPackageName()+getResources().getString(R.string.local_rec_path);
		}else{
			recordingSubPath = getResources().getString(R.string.local_rec_path);
		}
		// Reset before the first native request; loadNativeAds and loadBannerAd step through their
		// fallback sequence with it.
		adFailureCount =0;
		adPlaceholder = (FrameLayout)findViewById(R.id.fl_adplaceholder);
		// Starts with the app-install format; the failure listener in loadNativeAds alternates
		// formats from here.
		loadNativeAds(true, false);
		final TabHost tabs = (TabHost)findViewById(R.id.tabhost);
        // A TabHost taken from a layout needs setup before tabs can be added.
        tabs.setup();
        
        TabHost.TabSpec spec = tabs.newTabSpec("tag1");
        
        spec.setContent(R.id.externalLL);
        spec.setIndicator("External Storage", getResources().getDrawable(android.R.drawable.stat_notify_sdcard));
        tabs.addTab(spec);
        
        spec = tabs.newTabSpec("tag2");
        spec.setContent(R.id.internalLL);
        spec.setIndicator("Internal Storage",getResources().getDrawable(android.R.drawable.star_on));
        tabs.addTab(spec);
        
        // The external tab is shown first; the change listener fires only when the user switches
        // tabs.
        tabs.setCurrentTab(0);
        
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {
				 // tag2 is the internal-storage tab and tag1 the external one; each switch lists
				 // titles from the matching audio store and sets currentMode for tap routing.
				 if(tabs.getCurrentTabTag()=="tag2"){
			        	queryMediaCursor(false,internalTracksUri,trackProjection, titleFilterColumn, titleColumns,modeInternalTitle);
			        }else if(tabs.getCurrentTabTag()=="tag1"){
			        	queryMediaCursor(true,externalTracksUri,trackProjection, titleFilterColumn,titleColumns,modeExternalTitle);
			        }
			}
        	
        });
		
		searchSpinner = (Spinner)findViewById(R.id.spinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(RecordingActivity.this,R.layout.spinner_entry,searchOptions);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_entry);
		searchSpinner.setAdapter(spinnerAdapter);
		// Each named option searches the external library with the text in trackSearchInput:
		// titles and albums in the track table, artist names in the artists table, each with its
		// own mode for later taps.
		searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(searchSpinner.getSelectedItem()=="Track Title"){
		        	searchMediaCursor(externalTracksUri,trackProjection, titleFilterColumn, titleColumn,titleColumns,modeTitleTracks);
		        	// Returning to the prompt lets the same option be picked again; the selection
		        	// of index 0 re-enters this listener but matches no branch.
		        	searchSpinner.setSelection(0);
		        }else if(searchSpinner.getSelectedItem()=="Album Title"){
		        	searchMediaCursor(externalTracksUri,albumProjection, albumFilterColumn,albumColumn,albumColumns,modeAlbumTracks);
		        	searchSpinner.setSelection(0);
		        }else if(searchSpinner.getSelectedItem()=="Artist Name"){
		        	searchMediaCursor(externalArtistsUri,artistProjection,artistFilterColumn, artistColumn,artistColumns,modeArtistTracks);
		        	searchSpinner.setSelection(0);
		        }
		        
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		motherLayout = (RelativeLayout)findViewById(R.id.mother_layout);
		listItemsLayout = (RelativeLayout)findViewById(R.id.list_items);
		trackItemsLayout = (RelativeLayout)findViewById(R.id.music_track_items);
		topBarLayout = (LinearLayout)findViewById(R.id.top2);
		restoreButton = (ImageButton)findViewById(R.id.restore);
		restoreRecorderButton = (ImageButton)findViewById(R.id.restore_recorder);
		recorderScroller = (ScrollView)findViewById(R.id.scroller);
		hideButton = (ImageButton)findViewById(R.id.hide);
		tracksButton = (Button)findViewById(R.id.tracks);
		effectsView = (ImageView)findViewById(R.id.effects);
		effectsView.setBackgroundResource(R.anim.playing);
		micView = (ImageView)findViewById(R.id.mic);
		micView.setBackgroundResource(R.anim.recording);
		playingAnimation = (AnimationDrawable)effectsView.getBackground();
		micAnimation = (AnimationDrawable)micView.getBackground();
		recordButton = (ImageButton)findViewById(R.id.rec);
		currentTimeLabel = (TextView)findViewById(R.id.songCurrentDurationLabel);
		totalTimeLabel = (TextView)findViewById(R.id.songTotalDurationLabel);
		seekBar = (SeekBar)findViewById(R.id.songProgressBar);
		recsButton = (Button)findViewById(R.id.recs);
		stopButton = (ImageButton)findViewById(R.id.stop);
		stopButton.setEnabled(false);
		dividerView = (TextView)findViewById(R.id.divider);
		timerLabel = (TextView)findViewById(R.id.timer);
		playButton = (ImageButton)findViewById(R.id.play);
		playButton.setEnabled(false);
		deleteButton = (ImageButton)findViewById(R.id.delete);
		shareButton = (ImageButton)findViewById(R.id.share);
        recPreferencesButton = (ImageButton)findViewById(R.id.rec_preferences);
        editButton = (ImageButton)findViewById(R.id.edit_recording);
        recordingNameView = (TextView)findViewById(R.id.recording_name);

        // One detector is shared by all swipe-capable views; SwipeGestureListener turns flings
        // into panel switches.
        gestureDetector = new GestureDetector(new SwipeGestureListener());
        if(motherLayout!=null){
        	motherLayout.setOnTouchListener(new View.OnTouchListener(){

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The detector sees every event, but false is returned either way, so the
					// view's own scrolling and clicks still receive the touch.
					if(gestureDetector.onTouchEvent(event)){
						return false;
					}
					return false;
				}
        		
        	});
        }
        if(recorderScroller!=null){
        	recorderScroller.setOnTouchListener(new View.OnTouchListener(){

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(gestureDetector.onTouchEvent(event)){
						return false;
					}
					return false;
				}
        		
        	});
        }
        listItemsLayout.setOnTouchListener(new View.OnTouchListener(){

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(gestureDetector.onTouchEvent(event)){
					return false;
				}
				return false;
			}
        	
        });
        findViewById(R.id.music_track_items).setOnTouchListener(new View.OnTouchListener(){

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(gestureDetector.onTouchEvent(event)){
					return false;
				}
				return false;
			}
        	
        });
        // The activity's ListView serves both as the recordings list and the library list.
        recordingList = getListView();
		recordingList.setOnTouchListener(new View.OnTouchListener(){

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(gestureDetector.onTouchEvent(event)){
					return false;
				}
				return false;
			}
        	
        });
        serviceIntent = new Intent (this, BackgroundRecordingService.class);
		// Volume keys on this screen change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The folder must exist before loadPreferences, which uses it as the default for a saved
		// custom folder, and before the adapter, which receives it.
		resolveRecordingDirectory();
		loadPreferences();
		recordingAdapter = new RecordingListAdapter(this, recordingItems,false,recordingDir);
		recordingList.setAdapter(recordingAdapter);
		// Restores the recording look if a recording outlived an earlier screen, and rebinds so
		// toggleRecording can stop it.
		bindRecordingServiceIfRunning();
		// recordingItems is still empty here, so this fills the list from scratch.
		refreshRecordingList();
		// Both warnings read preferences; the first also needs recordingDir.
		warnVoiceSourceUnsupported();
		warnAmrUnsupported();
        deleteAllButton = (ImageButton)findViewById(R.id.delete_all);
        searchEdit = (EditText)findViewById(R.id.search_rec_edit);
		searchButton = (ImageButton)findViewById(R.id.search_rec_button);
		// Blank text only gives a toast; anything else runs the file-name search, which replaces
		// the list.
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!searchEdit.getText().toString().equals("")){
					searchRecordings();
				}else{
					Toast.makeText(getApplicationContext(), "Type something", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Enter pressed in the field runs the same search as the button; false is returned
				// so the key still reaches the field.
				if ( (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)  )
            	{
            		if(keyCode!=KeyEvent.KEYCODE_BACK){
	            		try{
		            		if(!searchEdit.getText().toString().equals("")){
		    					searchRecordings();
		    				}else{
		    					Toast.makeText(getApplicationContext(), "Type something", Toast.LENGTH_SHORT).show();
		    				}
	            		}catch(Exception e){
	            			
	            		}
            		}
            		
            	}
				return false;
			}
		});
        
		slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		internalAlbumButton = (Button)findViewById(R.id.internalAlbum);
		externalAlbumButton = (Button)findViewById(R.id.externalAlbum);
		internalArtistButton = (Button)findViewById(R.id.internalArtist);
		externalArtistButton = (Button)findViewById(R.id.externalArtists);
		internalTitleButton = (Button)findViewById(R.id.internalTitle);
		externalTitleButton = (Button)findViewById(R.id.externalTitle);
		facebookButton = (ImageButton)findViewById(R.id.facebook);
		twitterButton = (ImageButton)findViewById(R.id.twitter);
		trackSearchInput = (EditText)findViewById(R.id.editText1);
		internalAlbumButton.setOnClickListener(this);
		externalAlbumButton.setOnClickListener(this);
		internalArtistButton.setOnClickListener(this);
		externalArtistButton.setOnClickListener(this);
		internalTitleButton.setOnClickListener(this);
		externalTitleButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
        recsButton.setOnClickListener(this);
		tracksButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        recPreferencesButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        restoreRecorderButton.setOnClickListener(this);
        tracksButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Created before any playback call below, since progressUpdater and seeking use it.
        timeFormatter = new TimeFormatter();
        seekBar.setOnSeekBarChangeListener(this);        
        // A path passed in the intent becomes the selection and starts playing; the block after
        // pauses it, so the screen opens paused at that file.
        restoreFromIntent();
        playRestoredRecording();
        if(player!=null){
      	  try{
      		  player.pause();
      	  }catch(Exception e){
      	  }
      	  // Paused state with the play icon, so the next play tap resumes this player.
      	  playState = 0;
      	  playButton.setImageResource(R.drawable.play); 
      	  seekBar.setProgress(0);
             seekBar.setMax(100);         
             startProgressUpdates();
        }
        // Accelerometer readings feed the shake level
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Shake tracking starts at rest: level zero and both magnitudes at standard gravity, about
        // 9.8, so the first reading of a still device gives a change near zero.
        shakeLevel = 0.00f;
        lastAcceleration = SensorManager.GRAVITY_EARTH;
        currentAcceleration = SensorManager.GRAVITY_EARTH;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The screen stays on unless the user turned this preference off; its default is on.
        if(mPrefs.getBoolean("prefKeepScreenOn", true)){
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        bluetoothRecordingEnabled = mPrefs.getBoolean("prefRecordBluetooth", false);
        // With the app lock on, only an intent carrying the unlocked extra gets past; any other
        // launch opens UnlockApp and this activity finishes.
        if(mPrefs.getBoolean("prefLockApp", false)){
	        if(!getIntent().hasExtra("unlocked")){
	        	launchUnlockScreen();
	        	return;
	        }
        }
        // Simple mode forwards every launch to SimpleRecsActivity and finishes before the rest of
        // the setup.
        if(mPrefs.getBoolean("prefSimpleMode", false)){
			startActivity(new Intent(RecordingActivity.this,SimpleRecsActivity.class));
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			finish();
			return;
		}
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Created here but registered only in onResume: the CONNECTED SCO state sets the flag, any
        // other state clears it, including -1 when the extra is absent.
        bluetoothReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				   int state = arg1.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
				   if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state){
				       bluetoothConnected = true;
				       Toast.makeText(getApplicationContext(), "Bluetooth Device connected to KVR", Toast.LENGTH_LONG).show();
				   }
				   else{
				       bluetoothConnected = false;
				   }
			}
        };
        // Counts this launch toward the rate prompt; see checkRateCounter.
        checkRateCounter();
        // Both requests only ask for what is not yet granted, and only on Android 6 and later.
        requestRecordPermission();
        requestStoragePermission();
	}
	
	/**
	 * Shows only an ad that has finished loading; otherwise nothing happens and the request is not
	 * kept for later.
	 */
	private void showInterstitial() {
	    // Show the ad if it's ready
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
	
	private void launchUnlockScreen(){
		startActivity(new Intent(this,UnlockApp.class));
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		finish();
	}

	/**
	 * Picks the storage root for recordings: the first writable removable mount from
	 * getExternalStorageRoots, or the primary external storage when none is found, when the joined
	 * text has no slash or contains ], or when reading mounts throws. Example: a root /mnt/sdcard2
	 * and a sub-path S give /mnt/sdcard2 followed by S.
	 */
	private void resolveRecordingDirectory() {
		try {
			StringBuilder builder = new StringBuilder();
			// The roots are joined with no separator; getExternalStorageRoots returns at most one,
			// so this is at most one path.
			for (String s : getExternalStorageRoots()) {
				builder.append(s);
			}
			String externalPaths = builder.toString();

			if (externalPaths.equals("") || !externalPaths.contains("/")
					|| externalPaths.contains("]")) {

				recordingDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + recordingSubPath;
			} else {
				recordingDir = externalPaths + recordingSubPath;
			}

		} catch (Exception e) {
			recordingDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ recordingSubPath;
		}
	}
	
	/**
	 * Lists the names in recordingDir that contain the search text, ignoring case, on a background
	 * thread, then rebuilds the list with a new adapter and a new row-click handler. The progress
	 * dialog can be cancelled and is dismissed in both outcomes.
	 */
	private void searchRecordings(){
		final ProgressDialog searchDialog = ProgressDialog.show(RecordingActivity.this, "Searching Voice Recordings", "Please wait", true);
		searchDialog.setCancelable(true);
		new AsyncTask<String, Void, ArrayList<String>>(){
			// Read on the UI thread when the task object is created, before doInBackground runs.
			String query = searchEdit.getText().toString();
			@Override
			protected ArrayList<String> doInBackground(String... params) {
				return searchFiles(params);
			}

			@Override
			protected void onPostExecute(
					ArrayList<String> result) {
				showSearchResults(result);
			}
			
			protected ArrayList<String> searchFiles(String... params){
				ArrayList<String> results = new ArrayList<String>();
				   File voiceRecDir = new File(recordingDir);
				   // Creates the folder when missing, mkdirs on KitKat and later and mkdir before,
				   // which needs the parent to exist; a folder that still cannot be listed gives a
				   // null array and no results.
				   if(voiceRecDir!=null && !voiceRecDir.exists()){
					   if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
						   voiceRecDir.mkdirs();
					   }else{
						   voiceRecDir.mkdir();
					   }
				   }
				   File[] files = voiceRecDir.listFiles();
				 if(files!=null && files.length!=0){
				   for(int i = 0;i<files.length;i++){
					   // Substring match on lowercased names: query memo matches Memo_01.mp4.
					   if((files[i].getName().toLowerCase()).contains(query.toLowerCase())){
						   results.add(files[i].getName());
					   }
				   }
				  }
				 return results;
			}
			
			protected void showSearchResults(ArrayList<String> result){
				super.onPostExecute(result);
				   // An empty result shows one placeholder row and sets noResultsShown, so Back
				   // reloads the activity to get the full list back.
				   if(result.size()==0){
				    	recordingList.setAdapter(null);
				    	recordingItems.clear();
				    	recordingItems.add(new RecordingItem("No result found!",""));
				    	RecordingListAdapter searchAdapter = new RecordingListAdapter(RecordingActivity.this, recordingItems,false,recordingDir);
				    	recordingList.setAdapter(searchAdapter);
				    	searchDialog.dismiss();
				    	noResultsShown = true;
				    	// Same row logic as refreshRecordingList: placeholder rows are ignored, a
				    	// real row becomes selectedPath, a playing player is stopped and released,
				    	// and startPlayback plays the file; in library mode the tap is routed by
				    	// currentMode instead.
				    	recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								if(!trackMode){
									// Rows are recognised as placeholders by their text, so any
									// name containing one of these phrases is treated as a
									// placeholder.
									if(recordingItems.get(arg2).getName().contains("no voice recording") || recordingItems.get(arg2).getName().contains("No result found!")){
										return;
									}
									selectedPath = recordingDir+"/"+recordingItems.get(arg2).getName();
									selectedName = recordingItems.get(arg2).getName();
									if(selectedName.contains("No voice recording") || selectedName.contains("No result found")){
										return;
									}
									recordingNameView.setText(selectedName);
				            		try{
				            			if(player!=null){
					            			 // Only a player that is currently playing is torn
					            			 // down here; a paused or merely loaded one is
					            			 // released by startPlayback.
					            			 if (player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()) {
					            				 handler.removeCallbacks(progressUpdater);
					            				 player.stop();
					            				 playingAnimation.stop();
					            				 suppressPlay=true;
					            				 playButton.setImageResource(R.drawable.play);
					            				 player.mediaPlayer.release();
					                          		// playState goes back to 1 because startPlayback
					                          		// below starts playing at once.
					                          		playState = 1;
					                          		suppressPlay = false;
					            			 }
				            			}
				            		}catch(Exception e){
				            		}
				            		// With hide-on-play on, a hidden recorder panel is shown again
				            		// so the playing file's controls are visible.
				            		if(hideListOnPlay){
				            			if(recorderScroller.getVisibility()==View.GONE){
					            			recorderScroller.setVisibility(View.VISIBLE);
				            			}
				            		}
				            		startPlayback();
								}else{
									// Library taps: the browse modes open the tracks matching the
									// tapped album, artist or title, the search modes do the same
									// from search results, and modeTrackFile plays the tapped
									// track file.
									if(currentMode==modeInternalAlbum){
					            		openTrackList(arg2,internalTracksUri,albumFilterColumn, albumColumn, albumDataKey);
					            	}else if(currentMode==modeInternalArtist){
					            		openTrackList(arg2,internalTracksUri,artistFilterColumn, artistColumn, artistDataKey);
					            	}else if(currentMode==modeInternalTitle){
					            		openTrackList(arg2,internalTracksUri,titleFilterColumn, titleColumn, titleDataKey);
					            	}
					            	else if(currentMode==modeExternalAlbum){
					            		openTrackList(arg2,externalTracksUri,albumFilterColumn, albumColumn, albumDataKey);
					            	}else if(currentMode==modeExternalArtist){
					            		openTrackList(arg2,externalTracksUri,artistFilterColumn, artistColumn, artistDataKey);
					            	}else if(currentMode==modeExternalTitle){
					            		openTrackList(arg2,externalTracksUri,titleFilterColumn, titleColumn, titleDataKey);
					            	}else if(currentMode==modeTitleTracks){
					            		openFilteredTrackList(arg2,externalTracksUri,titleColumn, titleDataKey, titleFilterColumn);
					            	}else if(currentMode==modeAlbumTracks){
					            		openFilteredTrackList(arg2,externalTracksUri,albumColumn, albumDataKey, albumFilterColumn);
					            	}else if(currentMode==modeArtistTracks){
					            		openFilteredTrackList(arg2,externalTracksUri,artistColumn, artistColumn, artistFilterColumn);
					            	}else if(currentMode==modeTrackFile){
					            		playTrackFromCursor(arg2);
					            	}
								}
							}
				    		
				    	});
				    }else{
				    	// Matches replace the list with one row per file name, under a new adapter
				    	// over the same recordingItems.
				    	recordingList.setAdapter(null);
				    	recordingItems.clear();
				    	for(int i=0;i<result.size();i++){
				    		recordingItems.add(new RecordingItem(result.get(i),""));
				    	}
				    	RecordingListAdapter searchAdapter = new RecordingListAdapter(RecordingActivity.this, recordingItems,false,recordingDir);
				    	recordingList.setAdapter(searchAdapter);
				    	searchDialog.dismiss();
				    	// Same handler as the no-result branch above.
				    	recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

							@SuppressLint("NewApi")
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								if(!trackMode){
									if(recordingItems.get(arg2).getName().contains("no voice recording") || recordingItems.get(arg2).getName().contains("No result found!")){
										return;
									}
									selectedPath = recordingDir+"/"+recordingItems.get(arg2).getName();
									selectedName = recordingItems.get(arg2).getName();
									if(selectedName.contains("No voice recording") || selectedName.contains("No result found")){
										return;
									}
									recordingNameView.setText(selectedName);
				            		try{
				            			if(player!=null){
					            			 if (player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()) {
					            				 handler.removeCallbacks(progressUpdater);
					            				 player.stop();
					            				 playingAnimation.stop();
					            				 suppressPlay=true;
					            				 playButton.setImageResource(R.drawable.play);
					            				 player.mediaPlayer.release();
					                          		playState = 1;
					                          		suppressPlay = false;
					            			 }
				            			}
				            		}catch(Exception e){
				            		}
				            		if(hideListOnPlay){
				            			if(recorderScroller.getVisibility()==View.GONE){
					            			recorderScroller.setVisibility(View.VISIBLE);
				            			}
				            		}
				            		startPlayback();
								}else{
									if(currentMode==modeInternalAlbum){
					            		openTrackList(arg2,internalTracksUri,albumFilterColumn, albumColumn, albumDataKey);
					            	}else if(currentMode==modeInternalArtist){
					            		openTrackList(arg2,internalTracksUri,artistFilterColumn, artistColumn, artistDataKey);
					            	}else if(currentMode==modeInternalTitle){
					            		openTrackList(arg2,internalTracksUri,titleFilterColumn, titleColumn, titleDataKey);
					            	}
					            	else if(currentMode==modeExternalAlbum){
					            		openTrackList(arg2,externalTracksUri,albumFilterColumn, albumColumn, albumDataKey);
					            	}else if(currentMode==modeExternalArtist){
					            		openTrackList(arg2,externalTracksUri,artistFilterColumn, artistColumn, artistDataKey);
					            	}else if(currentMode==modeExternalTitle){
					            		openTrackList(arg2,externalTracksUri,titleFilterColumn, titleColumn, titleDataKey);
					            	}else if(currentMode==modeTitleTracks){
					            		openFilteredTrackList(arg2,externalTracksUri,titleColumn, titleDataKey, titleFilterColumn);
					            	}else if(currentMode==modeAlbumTracks){
					            		openFilteredTrackList(arg2,externalTracksUri,albumColumn, albumDataKey, albumFilterColumn);
					            	}else if(currentMode==modeArtistTracks){
					            		openFilteredTrackList(arg2,externalTracksUri,artistColumn, artistColumn, artistFilterColumn);
					            	}else if(currentMode==modeTrackFile){
					            		playTrackFromCursor(arg2);
					            	}
								}
							}
				    		
				    	});
				    }
			}
			
		}.execute("");
	}
	/**
	 * Returns the name of every entry in the folder, creating the folder first if it is missing.
	 * An empty folder yields the single entry No voice recording, which callers test with
	 * contains; a folder that cannot be listed yields an empty list.
	 */
	public ArrayList<String> listRecordingFiles(String directory) {
		ArrayList<String> results = new ArrayList<String>();
	    File voiceRecDir = new File(directory);
	    if(voiceRecDir!=null && !voiceRecDir.exists()){
	    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
				voiceRecDir.mkdirs();
			}else{
				voiceRecDir.mkdir();
			}
	   }
	    File[] files = voiceRecDir.listFiles();
	    if(files!=null){
		    if(files.length==0){
		    	results.add("No voice recording");
		    	return results;
		    }
		    for (int i = 0; i < files.length; i++){	  
		    	  results.add(files[i].getName());	  
		    }
	    }
	 return results;
	}
	
	/**
	 * Appends one row per listed name to recordingItems, skipping names containing nomedia, then
	 * refreshes the adapter and installs the row-click handler. It only appends, so callers clear
	 * recordingItems first when they want a fresh list; an empty first name shows the You have no
	 * voice recording. row instead.
	 */
	void refreshRecordingList(){
		ArrayList<String> files = listRecordingFiles(recordingDir);
        if(files.size()>0){
	        if(!files.get(0).equals("")){
	        	for(int i=0;i<files.size();i++){
	        		if(!files.get(i).contains("nomedia")){
	        			recordingItems.add(new RecordingItem(files.get(i),""));
	        		}
	        	}
	        	recordingAdapter.notifyDataSetChanged();
	        	recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(!trackMode){
							if(recordingItems.get(arg2).getName().contains("no voice recording.") || recordingItems.get(arg2).getName().contains("No result found!")){
								return;
							}
							selectedPath = recordingDir+"/"+recordingItems.get(arg2).getName();
							selectedName = recordingItems.get(arg2).getName();
							// This check catches the No voice recording placeholder that
							// listRecordingFiles returns for an empty folder.
							if(selectedName.contains("No voice recording") || selectedName.contains("No result found")){
								return;
							}
							if(selectedName!=null){
								recordingNameView.setText(selectedName);
							}
		            		try{
		            			if(player!=null){
			            			 if (player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()) {
			            				 handler.removeCallbacks(progressUpdater);
			            				 player.stop();
			            				 playingAnimation.stop();
			            				 suppressPlay=true;
			            				 playButton.setImageResource(R.drawable.play);
			            				 player.mediaPlayer.release();
			                     		playState = 1;
			                     		suppressPlay = false;
			            			 }
		            			}
		            		}catch(Exception e){
		            		}
		            		if(hideListOnPlay){
		            			if(recorderScroller.getVisibility()==View.GONE){
			            			recorderScroller.setVisibility(View.VISIBLE);
		            			}
		            		}
		            		startPlayback();
						}else{
							if(currentMode==modeInternalAlbum){
			            		openTrackList(arg2,internalTracksUri,albumFilterColumn, albumColumn, albumDataKey);
			            	}else if(currentMode==modeInternalArtist){
			            		openTrackList(arg2,internalTracksUri,artistFilterColumn, artistColumn, artistDataKey);
			            	}else if(currentMode==modeInternalTitle){
			            		openTrackList(arg2,internalTracksUri,titleFilterColumn, titleColumn, titleDataKey);
			            	}
			            	else if(currentMode==modeExternalAlbum){
			            		openTrackList(arg2,externalTracksUri,albumFilterColumn, albumColumn, albumDataKey);
			            	}else if(currentMode==modeExternalArtist){
			            		openTrackList(arg2,externalTracksUri,artistFilterColumn, artistColumn, artistDataKey);
			            	}else if(currentMode==modeExternalTitle){
			            		openTrackList(arg2,externalTracksUri,titleFilterColumn, titleColumn, titleDataKey);
			            	}else if(currentMode==modeTitleTracks){
			            		openFilteredTrackList(arg2,externalTracksUri,titleColumn, titleDataKey, titleFilterColumn);
			            	}else if(currentMode==modeAlbumTracks){
			            		openFilteredTrackList(arg2,externalTracksUri,albumColumn, albumDataKey, albumFilterColumn);
			            	}else if(currentMode==modeArtistTracks){
			            		openFilteredTrackList(arg2,externalTracksUri,artistColumn, artistColumn, artistFilterColumn);
			            	}else if(currentMode==modeTrackFile){
			            		playTrackFromCursor(arg2);
			            	}
						}
					}
	        		
	        	});
	        }else{
	        	// The placeholder row's text is what the click handler below compares against to
	        	// ignore taps on it.
	        	recordingItems.add(new RecordingItem("You have no voice recording.",""));
	        	recordingAdapter.notifyDataSetChanged();
	        	recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(!trackMode){
							if(recordingItems.get(arg2).getName().contains("You have no voice recording.") || recordingItems.get(arg2).getName().contains("No result found!")){
								return;
							}
							selectedPath = recordingDir+"/"+recordingItems.get(arg2).getName();
							selectedName = recordingItems.get(arg2).getName();
							if(selectedName.contains("No voice recording") || selectedName.contains("No result found")){
								return;
							}
							recordingNameView.setText(selectedName);
		            		try{
		            			if(player!=null){
			            			 if (player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()) {
			            				 handler.removeCallbacks(progressUpdater);
			            				 player.stop();
			            				 playingAnimation.stop();
			            				 suppressPlay=true;
			            				 playButton.setImageResource(R.drawable.play);
			                     		playState = 1;
			                     		suppressPlay = false;
			            			 }
		            			}
		            		}catch(Exception e){
		            		}
		            		if(hideListOnPlay){
		            			if(recorderScroller.getVisibility()==View.GONE){
			            			recorderScroller.setVisibility(View.VISIBLE);
		            			}
		            		}
		            		startPlayback();
						}else{
							if(currentMode==modeInternalAlbum){
			            		openTrackList(arg2,internalTracksUri,albumFilterColumn, albumColumn, albumDataKey);
			            	}else if(currentMode==modeInternalArtist){
			            		openTrackList(arg2,internalTracksUri,artistFilterColumn, artistColumn, artistDataKey);
			            	}else if(currentMode==modeInternalTitle){
			            		openTrackList(arg2,internalTracksUri,titleFilterColumn, titleColumn, titleDataKey);
			            	}
			            	else if(currentMode==modeExternalAlbum){
			            		openTrackList(arg2,externalTracksUri,albumFilterColumn, albumColumn, albumDataKey);
			            	}else if(currentMode==modeExternalArtist){
			            		openTrackList(arg2,externalTracksUri,artistFilterColumn, artistColumn, artistDataKey);
			            	}else if(currentMode==modeExternalTitle){
			            		openTrackList(arg2,externalTracksUri,titleFilterColumn, titleColumn, titleDataKey);
			            	}else if(currentMode==modeTitleTracks){
			            		openFilteredTrackList(arg2,externalTracksUri,titleColumn, titleDataKey, titleFilterColumn);
			            	}else if(currentMode==modeAlbumTracks){
			            		openFilteredTrackList(arg2,externalTracksUri,albumColumn, albumDataKey, albumFilterColumn);
			            	}else if(currentMode==modeArtistTracks){
			            		openFilteredTrackList(arg2,externalTracksUri,artistColumn, artistColumn, artistFilterColumn);
			            	}else if(currentMode==modeTrackFile){
			            		playTrackFromCursor(arg2);
			            	}
						}
					}
	        		
	        	});
	        }
        }
	}
	/**
	 * Only when call recording is enabled and the folder exists but is empty, shows a toast about
	 * the chosen call audio source: values 1 to 4 each have their own message and any other value
	 * shows nothing.
	 */
	private void warnVoiceSourceUnsupported(){
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean shouldWarn = mPrefs.getBoolean("prefRecordOutgoing", false) || mPrefs.getBoolean("prefRecordIncoming", false);
		if(shouldWarn){
			File voiceRecDir = new File(recordingDir);
			// listFiles is null for a missing folder, which counts as not empty here.
			boolean isEmpty = voiceRecDir.listFiles()!=null && voiceRecDir.listFiles().length==0;
			if(isEmpty){
				audioSource = mPrefs.getString("prefAudioSource", "");
				if(audioSource.equals("1")){
					Toast.makeText(getApplicationContext(), "If your device doesn't support Voice Call, Mic will be set as source.", Toast.LENGTH_LONG).show();
				}else if(audioSource.equals("2")){
					Toast.makeText(getApplicationContext(), "If your device doesn't support Voice UpLink, Mic will be set as source.", Toast.LENGTH_LONG).show();
				}else if(audioSource.equals("3")){
					Toast.makeText(getApplicationContext(), "If your device doesn't support Voice DownLink, Mic will be set as source.", Toast.LENGTH_LONG).show();
				}else if(audioSource.equals("4")){
					Toast.makeText(getApplicationContext(), "If your device doesn't support Voice Communication, Mic will be set as source.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * File type 2 needs Android 2.3.3, API 10; on older versions the preference is rewritten to 1
	 * and a toast says MP4 will be used, so later reads of the preference get 1.
	 */
	private void warnAmrUnsupported(){
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String fileType = mPrefs.getString("prefFileType", "0");
		if(fileType.equals("2")){
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD_MR1){
				Toast.makeText(getApplicationContext(), "AMR file format available on Gingerbread 2.3.3 or later. MP4 will be used.", Toast.LENGTH_LONG).show();
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("prefFileType", "1");
				editor.commit();
			}
		}
	}
	/**
	 * Replaces the resolved folder with prefChosenDir when one is stored, reads the two playback
	 * flags, and installs the launcher shortcut once, since addLauncherShortcut stores false for
	 * the flag afterwards.
	 */
	private void loadPreferences(){
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		recordingDir = mPrefs.getString("prefChosenDir", recordingDir);
		loopPlayback = mPrefs.getBoolean("prefPlayLoop", true);
		hideListOnPlay = mPrefs.getBoolean("prefHideListOnPlay", true);
		boolean shouldInstallShortcut = mPrefs.getBoolean("prefInstallShortcut", true);
		if(shouldInstallShortcut){
			addLauncherShortcut();
		}
	}
	/**
	 * Shows the interstitial queued by the previous onPause, re-registers the shake listener and
	 * SCO receiver that onPause removed, and asks the audio manager to open a Bluetooth SCO link,
	 * whose state changes reach bluetoothReceiver.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// False on the first resume after onCreate, so the ad appears only when returning to this
		// screen.
		if (interstitialPending){
			showInterstitial();
			interstitialPending = false;
		}
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		registerReceiver(bluetoothReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
		try{
			am.startBluetoothSco();
		}catch(Exception e){
		}
	}
	/**
	 * Undoes the registrations of onResume, queues an interstitial for the next resume and pauses
	 * any loaded player; the player is stopped and released only when the activity is finishing.
	 */
	@Override
	public void onPause() {
		sensorManager.unregisterListener(shakeListener);
		unregisterReceiver(bluetoothReceiver);
        super.onPause();
        
	   	interstitialPending = true;
        try{
	        if (player!=null && player.mediaPlayer!=null&&selectedPath!=null) {
	        	player.pause();
	        	playState = 0;
		        if(this.isFinishing()){
	        	    player.stop();
	        	    player.mediaPlayer.release();
	        	}
	        	playButton.setImageResource(R.drawable.play); 
	        	playingAnimation.stop();
	        }
        }catch(Exception e){
        }
	}
	@Override
	protected void onDestroy() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).stopBluetoothSco();	// onResume started it; kept while paused for a recording in the background
		super.onDestroy();
	}
	/**
	 * True from onPause until the next onResume shows the interstitial.
	 */
	boolean interstitialPending;
	/**
	 * Handles every button of the screen: the switch covers buttons matched by id, and the
	 * if-chain after it compares the view against the library and social buttons, none of which
	 * match a switch case.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.rec:
            	// Recording needs storage first, then microphone permission; each missing one is
            	// requested and the tap ends there, so the user taps record again after granting.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            	    int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            	    if (readPermission != PackageManager.PERMISSION_GRANTED) {
            	    	requestPermissions(
            	                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
            	                REQUEST_READ_EXTERNAL_STORAGE);
            	    	return;
            	    }
            	}
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        	    int recordPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        	    if (recordPermission != PackageManager.PERMISSION_GRANTED) {
        	    	requestPermissions(
        	                new String[]{Manifest.permission.RECORD_AUDIO},
        	                REQUEST_RECORD_AUDIO);
        	    	return;
        	    }
            }
            	// Unless the user has already gone to rate, each record tap with a network
            	// connection and a non-negative prefRateCounter adds one to prefAudioTapCounter;
            	// at 18 or more the rate dialog opens and this tap does not record.
            	SharedPreferences rateApp = PreferenceManager.getDefaultSharedPreferences(this);
    			if(!rateApp.getBoolean("prefForcedRate", false)){
    				if((rateApp.getInt("prefRateCounter", 0)>=0 & isNetworkConnected())){
            			int audioTapCounter = rateApp.getInt("prefAudioTapCounter", 0);
            			if(audioTapCounter >= 18){
            				 showRateDialog();
            				 return;
            			}else{
	            			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("prefAudioTapCounter", audioTapCounter+=1).commit();
            			}
            		}
    			}
            	// With Bluetooth recording on, recording starts or stops only while an SCO link is
            	// reported connected.
            	if(bluetoothRecordingEnabled){
            		if(bluetoothConnected){
            			toggleRecording();
            		}else{
            			Toast.makeText(getApplicationContext(), "Please check your bluetooth device connection", Toast.LENGTH_LONG).show();
            			return;
            		}
            	}else{
            		toggleRecording();
            	}
                break;

            case R.id.play:
            	// The first listed name tells whether the folder is empty; in recordings mode an
            	// empty folder makes play do nothing.
            	String file = listRecordingFiles(recordingDir).get(0);
            		if(file.contains("No voice recording") && !trackMode){
            			return;
            		}
	            	
            			// playState 1 means playing, so the tap pauses: play icon, animation
            			// stopped, and the seek bar reset to 0 of 100 while ticks keep running and
            			// move it back to the current position.
            			if(playState == 1&&!suppressPlay) {
            			 if (player.mediaPlayer!=null) {
            				 try{
                           		player.pause();
            				 }catch(Exception e){
                           	}
                           		playState = 0;
                           		playButton.setImageResource(R.drawable.play);
                           		playingAnimation.stop();
                           		seekBar.setProgress(0);
                               seekBar.setMax(100);         
                               // Updating progress bar
                               startProgressUpdates();
            			 }
            		}
            		else if(playState == 0&&!suppressPlay) {
            			playState = 1;
                   		playButton.setImageResource(R.drawable.pause); 
                   		 try{
                     			player.play();
                     			if(loopPlayback)
                     				player.setLooping(true);
                     		}catch(Exception e){
                     		}
                   		 playingAnimation.start();
            		}
            		else if(suppressPlay){
            			playState = 1;
            			suppressPlay = false;
            			startPlayback();
            			
            		}
            	
            	
                break;

            // Sharing needs an active connection; without one it only shows a toast.
            case R.id.share:
            	ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        		if(networkInfo!=null && networkInfo.isConnected()){
        			shareRecording();
        		}else{
        			Toast.makeText(getApplicationContext(), "Please connect to the internet to share", Toast.LENGTH_LONG).show();
        		}
                
                break;
            // Leaves library mode: hides the library controls, puts recordingAdapter back on the
            // list and reloads the recordings; a tap while already in recordings mode does
            // nothing.
            case R.id.recs:
            	if(trackMode){
            		trackMode = false;
	            	trackItemsLayout.setVisibility(View.GONE);
	            	topBarLayout.setVisibility(View.VISIBLE);
	            	recordingItems.clear();
	            	recordingList.setAdapter(recordingAdapter);
	            	refreshRecordingList();
	             }
            	 break;
            // Library mode needs storage read permission; it then hides the recordings top bar,
            // empties the list and shows external titles, which sets currentMode to
            // modeExternalTitle.
            case R.id.tracks:
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            	    int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            	    if (readPermission != PackageManager.PERMISSION_GRANTED) {
            	    	requestPermissions(
            	                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
            	                REQUEST_READ_EXTERNAL_STORAGE);
            	    	return;
            	    }
            	}
            		trackMode = true;
            		topBarLayout.setVisibility(View.GONE);
            		recordingItems.clear();
            		recordingList.setAdapter(null);
            		trackItemsLayout.setVisibility(View.VISIBLE);
                	queryMediaCursor(true,externalTracksUri,trackProjection, titleFilterColumn, titleColumns, modeExternalTitle);
            		break;
            // A toggle: a hidden recorder panel slides back in, otherwise the list slides out and
            // the restore button appears to bring it back.
            case R.id.hide:
            	if(recorderScroller.getVisibility()==View.GONE){
            		recorderScroller.startAnimation(slideInRightAnim);
            		recorderScroller.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
            	}
            	else{
            		listItemsLayout.startAnimation(slideOutLeftAnim);
            		listItemsLayout.setVisibility(View.GONE);
            		restoreButton.setVisibility(View.VISIBLE);
            		restoreRecorderButton.setVisibility(View.GONE);
            		dividerView.setVisibility(View.GONE);
            	}
            	break;
            case R.id.rec_preferences:
            	// Playback is released before opening settings because this activity finishes
            	// right after.
            	handler.removeCallbacks(progressUpdater);
           	 try{
           		 if(player!=null && player.mediaPlayer!=null){
                     player.stop();
                     playingAnimation.stop();
                     player.mediaPlayer.release();
           		 }
           	 }catch(Exception e){
           		 
           	 }
           	 Intent settingsIntent = new Intent(RecordingActivity.this,RecorderPreference.class);
        	 startActivity(settingsIntent);
        	 overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        	 finish();

                break;
            case R.id.stop:
            	stopPlayback();
                break;
            // The folder is checked for content first; deleting then also needs a selected file,
            // checked in confirmDeleteRecording.
            case R.id.delete:
            	try{
            		 if (!listRecordingFiles(recordingDir).get(0).contains("No voice recording")) {
            			 confirmDeleteRecording();
            		 }else{
	                    	Toast.makeText(getApplicationContext(), "You don't have any recording to delete", Toast.LENGTH_LONG).show();
	                 }	
            		}catch(Exception e){
            		}
            	 break;
            // Releases playback, then hands the file to EditRecording with its full path, the
            // folder and its name; this activity finishes.
            case R.id.edit_recording:
            	 try{
             		 if (listRecordingFiles(recordingDir).get(0).contains("No voice recording")) {
 	                    	Toast.makeText(getApplicationContext(), "You don't have any recording to edit", Toast.LENGTH_LONG).show();
 	                    	return;
 	                 }	
             		}catch(Exception e){
             		}
            	 handler.removeCallbacks(progressUpdater);
            	 try{
            		 if(player!=null&& player.mediaPlayer!=null){
                         player.stop();
                         playingAnimation.stop();
                         player.mediaPlayer.release();
            		 }
            	 }catch(Exception e){
            		 
            	 }
            	 // selectedName stays empty until a row is tapped, a recording is saved or a file
            	 // arrives in the intent.
            	 if(selectedName.equals("")){
            		 Toast.makeText(getApplicationContext(), "Please select a recording to edit", Toast.LENGTH_LONG).show();
            		 return;
            	 }
            		Intent intent = new Intent(RecordingActivity.this,EditRecording.class);
            		intent.putExtra("filePath", selectedPath);
            		intent.putExtra("recordingPath", recordingDir);
            		intent.putExtra("file", selectedName);
                	startActivity(intent);
                	overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                	finish();
            	 break;
            // Brings the list back after hide and swaps the restore button for restore_recorder.
            case R.id.restore:
            	listItemsLayout.startAnimation(slideInLeftAnim);
            	listItemsLayout.setVisibility(View.VISIBLE);
            	restoreButton.setVisibility(View.GONE);
            	restoreRecorderButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            	break;
            case R.id.delete_all:
            	confirmDeleteAll();
            	break;
            // Hides the recorder panel so the list takes the screen.
            case R.id.restore_recorder:
            	recorderScroller.startAnimation(slideOutRightAnim);
            	recorderScroller.setVisibility(View.GONE);
            	listItemsLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
            	break;
		}
		// Album and artist buttons query their own tables, title buttons the track table; the
		// first argument marks queries that need external storage mounted.
		if(v==internalAlbumButton){
        	queryMediaCursor(false,internalAlbumsUri,albumProjection, albumFilterColumn, albumColumns,modeInternalAlbum);
        }else if(v==externalAlbumButton){
        	queryMediaCursor(true,externalAlbumsUri,albumProjection, albumFilterColumn, albumColumns,modeExternalAlbum);
        }else if(v==internalArtistButton){
        	queryMediaCursor(false,internalArtistsUri,artistProjection,artistFilterColumn, artistColumns,modeInternalArtist);
        }else if(v==externalArtistButton){
        	queryMediaCursor(true,externalArtistsUri,artistProjection,artistFilterColumn, artistColumns,modeExternalArtist);
        }else if(v==internalTitleButton){
        	queryMediaCursor(false,internalTracksUri,trackProjection, titleFilterColumn, titleColumns,modeInternalTitle);
        }else if(v==externalTitleButton){
        	queryMediaCursor(true,externalTracksUri,trackProjection, titleFilterColumn, titleColumns,modeExternalTitle);
        }else if(v==facebookButton){
        	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.facebook.com/exampledeveloper")));
        }else if(v==twitterButton){
        	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://twitter.com/exampledeveloper")));
        }
	}
	/**
	 * Shares selectedPath through the system chooser. From Android 7 a file URI may not leave the
	 * app, so there the file goes through a FileProvider content URI with read access granted to
	 * the receiver and a MIME type guessed from the extension; older versions attach the file URI
	 * directly.
	 */
	private void shareRecording(){
		try{
			File file = new File(selectedPath);
			// A missing file, including an empty selectedPath, shows a hint instead.
			if(!file.exists()){
				Toast.makeText(getApplicationContext(), resources.getString(R.string.share_recording), Toast.LENGTH_SHORT).show();
				return;
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				MimeTypeMap myMime = MimeTypeMap.getSingleton();
		        String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
		        Uri uri = FileProvider.getUriForFile(this, "com.belrevex.smartvoicerecorder.provider",file);
		        Intent newIntent = new Intent(Intent.ACTION_SEND,uri);
		        newIntent.setDataAndType(uri,mimeType);
		        newIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.belrevex.smartvoicerecorder");
		        newIntent.putExtra(Intent.EXTRA_STREAM,uri);
		        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(newIntent, "Send file..."));	
			}else{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/rfc822");
				share.putExtra(Intent.EXTRA_SUBJECT, recordingNameView.getText().toString()+" using Smart Voice Recorder Android App");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.belrevex.smartvoicerecorder");
				startActivity(Intent.createChooser(share, "Send file..."));
			}
		} catch (ActivityNotFoundException anfe) {
	        Toast.makeText(getApplicationContext(), "There are no sharing clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}
	/**
	 * Back first releases the player. After an empty search it restarts this activity to restore
	 * the full list and cancels a running delete-all; otherwise the first press only shows a toast
	 * and returns true, and a later press finishes, noting a recording still running in the
	 * service.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
			handler.removeCallbacks(progressUpdater);
			try{
				if(player!=null && player.mediaPlayer!=null){
					player.stop();
					playingAnimation.stop();
					player.mediaPlayer.release();
				}
			}catch(Exception e){
			}
            if(noResultsShown==true){
            	startActivity(new Intent(RecordingActivity.this,RecordingActivity.class));
            	overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            	if(currentTask!=null && currentTask.getStatus()==AsyncTask.Status.RUNNING){
            		currentTask.cancel(true);
            	}
				finish();
            }else{
	            if (backPressCount == 0) {
	                Toast.makeText(getBaseContext(), "Press again to exit",
	                        Toast.LENGTH_SHORT).show();
	                backPressCount++;
	                return true;
	            }
	            // serviceRunning is a static flag on the service class, so it can be read without
	            // a binding.
	            if(BackgroundRecordingService.serviceRunning){
	            	Toast.makeText(getApplicationContext(), "Still Recording...", Toast.LENGTH_LONG).show();
	            }
                finish();
            }
            // Reached only when the screen is being left on Back, since the first press returns
            // above.
            recordButton = null;
        }
        return super.onKeyDown(keyCode, event);
	}
	/**
	 * Restores the recording look after the screen is recreated: with the background service
	 * running the mic animates, the button shows stop and the activity binds so it can stop the
	 * recording; with the shake-triggered recording active the timer grows and the record and
	 * settings buttons are hidden.
	 */
	private void bindRecordingServiceIfRunning(){
		if(BackgroundRecordingService.serviceRunning){
			if(!micAnimation.isRunning()){
				micAnimation.start();
			}
    		recordButton.setImageResource(R.drawable.stop_rec); 
    		bindService(serviceIntent, recordingServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if(ShakeToRecordService.recordingActive){
			if(!micAnimation.isRunning()){
				micAnimation.start();
			}
			timerLabel.setTextSize(50.0f);
			recordButton.setVisibility(View.GONE);
			recPreferencesButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Starts or stops recording according to the static serviceRunning flag. Starting uses
	 * startService plus bindService, so the service keeps running after unbinding; stopping asks
	 * the bound service to stop, selects the saved file by lastFileName, stops the service and
	 * reloads the list. After a stop, the auto-play preference either plays the new file or loads
	 * it paused.
	 */
	private void toggleRecording(){
		if(!BackgroundRecordingService.serviceRunning){
        	recordButton.setImageResource(R.drawable.stop_rec); 
			startService(serviceIntent);
        	bindService(serviceIntent, recordingServiceConnection, Context.BIND_AUTO_CREATE);
        	Toast.makeText(getApplicationContext(), "Recording Started!", Toast.LENGTH_SHORT).show();
        }else if(BackgroundRecordingService.serviceRunning){
        	try{
        		// Unbinding before the call leaves recordingService set, since
        		// onServiceDisconnected is not called for a normal unbind, so the stop call still
        		// reaches the service object.
        		unbindService(recordingServiceConnection);
        		recordingService.stopRecording(getApplicationContext());
        	}catch(Exception e){
        	}
        	selectedPath = recordingDir+"/"+BackgroundRecordingService.lastFileName;
        	selectedName =BackgroundRecordingService.lastFileName;
        	stopService(serviceIntent);
        	recordButton.setImageResource(R.drawable.rec); 
			// Cleared here directly so the next tap takes the start branch.
			BackgroundRecordingService.serviceRunning = false;
			Toast.makeText(getApplicationContext(), "Success, Recording Saved", Toast.LENGTH_SHORT).show();
			// Cleared first because refreshRecordingList only appends.
			recordingItems.clear();
			refreshRecordingList();
			recordingAdapter.notifyDataSetChanged();
		      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		      if(!trackMode){
				  recordingNameView.setText(BackgroundRecordingService.lastFileName);
				  if(mPrefs.getBoolean("prefAutoPlayRec", false)){
	          		try{
	          			 if (player!=null&&player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()) {
	          				 handler.removeCallbacks(progressUpdater);
	          				 player.stop();
	          				 playingAnimation.stop();
	          				 suppressPlay = true;
	          				 playButton.setImageResource(R.drawable.play);
	          				 player.mediaPlayer.release();
	                       		playState = 1;
	                       		suppressPlay = false;
	          			 }
	          		}catch(Exception e){
	          		}
	          		startPlayback();
				  }else{
		            		try{
		            			 if (player!=null&&player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()) {
		            				 handler.removeCallbacks(progressUpdater);
		            				 player.stop();
		            				 playingAnimation.stop();
		            				 suppressPlay = true;
		            				 playButton.setImageResource(R.drawable.play);
		            				 player.mediaPlayer.release();
		                     		playState = 1;
		                     		suppressPlay = false;
		            			 }
		            		}catch(Exception e){
		            			
		            		}
		            		loadSelectedRecording();
				  }
		      }

        }
	}
	/**
	 * Asks before deleting: Yes runs deleteAllFilesIn on recordingDir, No only closes the dialog.
	 */
	private void confirmDeleteAll(){
	     AlertDialog.Builder delRecordingBuilder = new AlertDialog.Builder(RecordingActivity.this);
		 delRecordingBuilder.setTitle("Delete All Recordings");
		 delRecordingBuilder.setMessage("Are you sure you want to delete all voice recordings?");
		 delRecordingBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
		            public void onClick(DialogInterface dialog, int which) {
						deleteAllFilesIn(recordingDir, getApplicationContext());
		            }
			  });
		 delRecordingBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
					@Override
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            }
			  });
		 delRecordingBuilder.show();
	}
	/**
	 * Deletes every direct entry of the folder on a background thread, with a progress dialog from
	 * onPreExecute to onPostExecute. The result names the last entry that could not be deleted, or
	 * the folder itself if listing or deleting threw, and is empty when all went; the toast picks
	 * its text from that.
	 */
	private void deleteAllFilesIn(final String dirPath,final Context context){
		currentTask =new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(
					String... params) {
				return deleteFiles(params);
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(String result) {
				onDeleteFinished(result);
			}
			@Override
			protected void onPreExecute() {
			    super.onPreExecute();
			    progressDialog = ProgressDialog.show(RecordingActivity.this, "Deleting All Recordings", "Please Wait", true);
			}
			protected String deleteFiles(String... params ){
				String notDeleted = "";
				try{
				   File dir = new File(dirPath);
				   if(dir!=null && dir.exists()){
					   String[] children = dir.list();
					   for (int i = 0; i < children.length; i++) {
					          // File.delete fails on a subfolder that still has content, and only
					          // the last failing name is kept.
					          if(!new File(dirPath+"/"+children[i]).delete()) notDeleted = children[i];
					       }
				   }
				}catch(Exception e){
					notDeleted = dirPath;
				}
				return notDeleted;
			}
			
			@SuppressLint("NewApi")
			protected void onDeleteFinished(String result){
		    	progressDialog.dismiss();
				Toast.makeText(context, result.equals("") ? "Success, All recordings deleted" : resources.getString(R.string.recs_not_deleted), Toast.LENGTH_SHORT).show();
				handler.removeCallbacks(progressUpdater);
		    	try{
		    		if(player!=null&& player.mediaPlayer!=null){
		    		 player.stop();
		    		 playingAnimation.stop();
		    		 player.mediaPlayer.release();
		    		}
		    	}catch(Exception e){
		    	}
		    	recordingNameView.setText("No voice recording");
		    	recordingItems.clear();
		    	refreshRecordingList();
		    	recordingAdapter.notifyDataSetChanged();
			}
			
		};
		currentTask.execute("");
	}
	/**
	 * Deletes the selected file after confirmation, stops playback, then selects and loads,
	 * paused, the first listed name; when the folder is left empty the label reads No voice
	 * recording.
	 */
	private void confirmDeleteRecording(){
		if(selectedName.equals("")){
			Toast.makeText(getApplicationContext(), "Please select a recording to delete", Toast.LENGTH_LONG).show();
			return;
		}else{
		    AlertDialog.Builder delRecordingBuilder = new AlertDialog.Builder(RecordingActivity.this);
			delRecordingBuilder.setTitle("Delete This Recording");
		    delRecordingBuilder.setMessage("Are you sure you want to delete this recording?");
			delRecordingBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						@Override
			            public void onClick(DialogInterface dialog, int which) {
							 File file = new File(selectedPath);
							 // If the file is already gone, nothing happens, not even a toast.
							 if(file!=null && file.exists()){
								file.delete();
								Toast.makeText(getApplicationContext(), "Success, Recording deleted", Toast.LENGTH_SHORT).show();
								handler.removeCallbacks(progressUpdater);
								seekBar.setProgress(0);
								totalTimeLabel.setText("0:00");
			  					currentTimeLabel.setText("0:00");
		    	    	    		try{
		    	    	    			 if(player!=null && player.mediaPlayer!=null){
		    	    	    				 player.stop();
		    	    	    				 playingAnimation.stop();
		    	    	    				 player.mediaPlayer.release();
		    	    	    			 }
		    	    	    		}catch(Exception e){
		    	    	    		}
								 // For a folder that exists this holds at least the placeholder,
								 // so the else branch runs only when the folder cannot be listed.
								 ArrayList<String> files = listRecordingFiles(recordingDir);
						            if(files.size()>0){
						            	recordingItems.clear();
										refreshRecordingList();
										recordingAdapter.notifyDataSetChanged();
						            	selectedPath =recordingDir+"/"+files.get(0);
						            	selectedName = files.get(0);
						            	if(selectedName.contains("No voice recording") || selectedName.contains("No result found")){
						            		recordingNameView.setText("No voice recording");
						            		return;
						            	}
						            	recordingNameView.setText(selectedName);
					            		loadSelectedRecording();
					            		
						            }else{
						            	recordingNameView.setText("No voice recording");
						            	recordingItems.clear();
										refreshRecordingList();
										recordingAdapter.notifyDataSetChanged();
						            }
							 }
			            }
				  });
			 delRecordingBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
						@Override
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            }
				  });
			 delRecordingBuilder.show();
		}
	}

    private void restoreFromIntent()
    {
		Intent i = getIntent();
		if (i.hasExtra("filePath"))	{
			selectedPath = i.getStringExtra("filePath");
			selectedName = i.getStringExtra("file");
			recordingNameView.setText(selectedName);
		}
    }
    
	/***
	 * Start playback
	 */
	private void startPlayback()
	{
		// Builds a new player on a descriptor for selectedPath and starts it with looping per
		// preference, the playing animation and progress ticks; it enables the play and stop
		// buttons. An empty path does nothing; a file that cannot be opened shows a toast.
		try {
			if(!selectedPath.equals("")){
	        if(player!=null && player.mediaPlayer!=null) player.mediaPlayer.release();	// the last one, even paused or only loaded
	        player = new AudioPlayer(openFileDescriptor(new File(selectedPath)));
	        player.play();
	        effectsViewPost();
	        startProgressUpdates();
	        if(loopPlayback){
        		player.setLooping(true);
        	}
	        playButton.setEnabled(true);
            stopButton.setEnabled(true);
            playButton.setImageResource(R.drawable.pause); 
	       }
		} catch (IOException e) {
			Toast.makeText(getBaseContext(), "Recording unavailable", Toast.LENGTH_LONG).show();
		}
			
	}
	/**
	 * Starts the playing animation through a post on the view, so it runs on a later pass of the
	 * main loop instead of inside the current call.
	 */
	private void effectsViewPost(){   
    	effectsView.post(new Runnable() {
            @Override
            public void run() {
            	playingAnimation.start();
            }
            });
	}
	/***
	 * Prepares the selected recording for playback without the playing animation.
	 */
	private void playRestoredRecording()
	{
		// Like startPlayback but without releasing an older player or starting the animation; only
		// onCreate calls it, before any player exists.
		try {
			if(!selectedPath.equals("")){
				 player = new AudioPlayer(openFileDescriptor(new File(selectedPath)));
			     player.play();
			     startProgressUpdates();
			     if(loopPlayback) player.setLooping(true);
			     playButton.setEnabled(true);
			     stopButton.setEnabled(true);
			     playButton.setImageResource(R.drawable.pause);
		   	}
		} catch (IOException e) {
			Toast.makeText(getBaseContext(), "Recording Unavailable", Toast.LENGTH_LONG).show();
		}
			
	}

	/***
	 * Load selected recording. No playback.
	 */
	private void loadSelectedRecording()
	{
		// Readies selectedPath without leaving it playing: play followed by pause leaves the
		// player at the start with the labels and seek bar updating; a file that cannot be opened
		// fails silently. Callers stop and release a playing player before this.
		try {
				if(!selectedPath.equals("")){
				 player = new AudioPlayer(openFileDescriptor(new File(selectedPath)));
	        	 player.play();
	        	 player.pause();
	        	 startProgressUpdates();
	        	 if(loopPlayback) player.setLooping(true);
	        	 playButton.setEnabled(true);
	        	stopButton.setEnabled(true);
	        	playButton.setImageResource(R.drawable.play); 
		   		}
		} catch (IOException e) {
		}
			
	}
	/**
	 * Stops and releases the player when it is playing or marked paused, clears the seek bar and
	 * labels, and sets suppressPlay so the next play tap builds a new player.
	 */
	private void stopPlayback(){
		try{
			// playState 0 covers a paused player, which isPlaying reports as not playing.
			if(player!=null && (playState==0 || player.mediaPlayer!=null && player.mediaPlayer.isPlaying())){
				handler.removeCallbacks(progressUpdater);
				seekBar.setProgress(0);
				totalTimeLabel.setText("0:00");
				currentTimeLabel.setText("0:00");
				player.stop();
				playingAnimation.stop();
				suppressPlay = true;
				playButton.setImageResource(R.drawable.play);
				player.mediaPlayer.release();
			}
		}catch(Exception e){
		}
	}
	/**
	 * Opens the file for reading and returns its descriptor; a missing or unreadable file throws
	 * the IOException that the callers turn into a toast or ignore.
	 */
	private static FileDescriptor openFileDescriptor(File file) throws IOException 
	{
		FileInputStream fis = new FileInputStream(file);
		return fis.getFD();
	}
    /**
     * Formats milliseconds for the labels and converts between bar progress and position; set in
     * onCreate before any playback.
     */
    private TimeFormatter timeFormatter;
    /**
     * Schedules a tick 100 ms ahead; each tick then reposts itself while a player exists.
     */
    public void startProgressUpdates() {
	        handler.postDelayed(progressUpdater,100);
	}	
	
	// Handles progress bar updates
    private Runnable progressUpdater = new Runnable() {		
		// Every 100 ms copies the player's length and position into the labels and the bar.
		// Example: 45000 ms into a 180000 ms file, the bar gets getProgressPercentage(45000,
		// 180000). An exception, such as one from a released player, skips the repost and ends the
		// ticks.
		public void run() {
           	try{
                   if (player!=null&&player.mediaPlayer!=null) {
                   	long totalDuration = player.mediaPlayer.getDuration();
                   	long currentDuration = player.mediaPlayer.getCurrentPosition();
                   	if(!loopPlayback){
                   		// Without looping, a bar already at its maximum means the file has ended,
                   		// so playback is stopped and ticking ends; with looping this check is
                   		// skipped.
                   		if(seekBar.getProgress()==seekBar.getMax()){
	                		stopPlayback();
	                		return;
	                	}
                   	}
                       // Displaying Total Duration time
                       totalTimeLabel.setText(""+ timeFormatter.formatTime(totalDuration));
                       // Displaying time completed playing
                       currentTimeLabel.setText(""+timeFormatter.formatTime(currentDuration));
                       // Updating progress bar
                       int progress = timeFormatter.getProgressPercentage(currentDuration, totalDuration);
                       seekBar.setProgress(progress);
                    handler.postDelayed(this, 100);
                   }
            }catch(Exception e){
            }
		}
   };

	    /**
	     * Progress is read only when the drag ends, so changes during it are ignored.
	     */
	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
	        // Ticks stop while dragging so they do not move the thumb under the finger.
	        handler.removeCallbacks(progressUpdater);
	    }
	    /**
	     * 
	     * When user stops moving the progress handler
	     * */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Converts the thumb's progress back to milliseconds of the current file, seeks there
			// and resumes ticks; without a player nothing happens, and any exception is only
			// logged.
			try{
		        handler.removeCallbacks(progressUpdater);
		        if(player!=null){
		        int totalDuration = player.mediaPlayer.getDuration();
		        int currentPosition = timeFormatter.progressToPosition(seekBar.getProgress(), totalDuration);	 
		        player.mediaPlayer.seekTo(currentPosition);
		        startProgressUpdates();
		        }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Left empty; rows are handled by the listeners set with setOnItemClickListener on the
		 * same ListView.
		 */
		@Override
	    protected void onListItemClick(ListView list, View view, int position, long id) 
	    {
	    }

		/**
		 * Binds library rows, albums, artists or titles, to the two-line listrow layout. The
		 * projection passed in picks which columns fill the lines, compared by reference, so only
		 * this activity's own projection fields match.
		 */
		class MediaCursorAdapter extends CursorAdapter{
			String[] columns;
			private final LayoutInflater rowInflater;
			public MediaCursorAdapter(Context context, Cursor c,String[] cols) {
				super(context, c);
				rowInflater = LayoutInflater.from(context);
				columns=cols;				
			}
	
			@Override
			public void bindView(View arg0, Context arg1, Cursor arg2) {
				TextView text1 = (TextView)arg0.findViewById(R.id.text1);
				TextView text2 = (TextView)arg0.findViewById(R.id.text2);
				if(columns==trackProjection){
					text1.setText(arg2.getString(arg2.getColumnIndex(trackProjection[1])));
			     	text2.setText(arg2.getString(arg2.getColumnIndex(trackProjection[2])));
				}else if(columns==albumProjection){
					text1.setText(arg2.getString(arg2.getColumnIndex(albumProjection[1])));
			     	text2.setText(arg2.getString(arg2.getColumnIndex(albumProjection[2])));
				}else if(columns==artistProjection){
					text1.setText(arg2.getString(arg2.getColumnIndex(artistProjection[1])));
			     	// Artists show their track count on the second line.
			     	text2.setText("No of Tracks: "+arg2.getString(arg2.getColumnIndex(artistProjection[2])));
				}
			}
	
			/**
			 * Inflated against the parent but not attached; CursorAdapter adds the row itself.
			 */
			@Override
			public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
				return rowInflater.inflate(R.layout.listrow, arg2,false);
			}
			
		}
		/**
		 * Binds track-file rows from trackFileProjection: the display name on the first line and
		 * the duration in words on the second.
		 */
		class TrackCursorAdapter extends CursorAdapter{
			private final LayoutInflater inflater;
			
			public TrackCursorAdapter(Context context, Cursor c) {
				super(context, c);
				inflater = LayoutInflater.from(context);
			}

			@Override
			public void bindView(View arg0, Context arg1, Cursor arg2) {
				TextView text1 = (TextView)arg0.findViewById(R.id.text1);
		     	TextView text2 = (TextView)arg0.findViewById(R.id.text2);
		     	String name = arg2.getString(arg2.getColumnIndex(trackFileProjection[2]));
		     	text1.setText(name);
		     	long timeInMilliseconds = arg2.getLong(arg2.getColumnIndex(trackFileProjection[3]));
		    	// Duration split: 3725000 ms gives 1 hour, 2 minutes and 5 seconds, shown as 1hr
		    	// :2 min :05 sec; hours are omitted when zero and seconds are padded to two
		    	// digits.
		    	int hours = (int) (timeInMilliseconds / (1000 * 60 * 60));
		    	int minutes = (int) (timeInMilliseconds % (1000 * 60 * 60)) / (1000 * 60);
		    	int seconds = (int) ((timeInMilliseconds % (1000 * 60 * 60))%(1000*60)/1000);
		    	String hrs = hours>0?hours+"hr :":"";
		    	String sec = seconds<10?"0"+seconds:""+seconds;
		    	text2.setText(hrs+minutes+" min :"+sec+" sec");
			}

			@Override
			public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
				return inflater.inflate(R.layout.trackrow, arg2,false);
			}
			
		}

		/**
		 * A zero-length array is treated as no tracks and shown as a toast.
		 */
		private boolean isEmptyResult(String[] list){
			if(list.length==0){
				Toast.makeText(getBaseContext(), "No Track Exists", Toast.LENGTH_SHORT).show();
				return true;
			}else{
				return false;
			}
		}
		/**
		 * Runs a managed query with the given projection, sorted by the filter argument, shows it
		 * through a MediaCursorAdapter and stores mode as currentMode for tap routing. When
		 * external storage is needed but not mounted it shows a toast and returns the old cursor
		 * without touching the list; an empty result still replaces the list, with a toast.
		 */
		@SuppressWarnings("deprecation")
		private Cursor queryMediaCursor(boolean external,Uri mediaUri,String[] returnedValues, String filter,String[] filterIn,int mode){			
			String state = Environment.getExternalStorageState();
			if(external && !state.equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(getBaseContext(), "Memory Card Unmounted or Unavailable", Toast.LENGTH_SHORT).show();			
			}
			else if(isEmptyResult(filterIn))
				return cursor;
			else{
				cursor = managedQuery(mediaUri, returnedValues, null, null, filter);
				if(cursor.getCount()==0) Toast.makeText(getBaseContext(), "No Track Exists", Toast.LENGTH_SHORT).show();
				setListAdapter(new MediaCursorAdapter(this, cursor,returnedValues));
				currentMode=mode;
			}
			return cursor;
		}
		/**
		 * Opens the tracks behind a tapped browse row: reads the row's value in filterColumn,
		 * queries the track table where selectionColumn equals it, sorted by sortOrder, and
		 * switches to modeTrackFile. Example: tapping an album row whose album is Live lists
		 * tracks whose album column is Live.
		 */
		@SuppressWarnings("deprecation")
		private void openTrackList(int position,Uri uri, String sortOrder,String selectionColumn, String filterColumn){
			if(isEmptyResult(fileNameColumns))
				return ;
			// A position outside the cursor does nothing.
			if (cursor.moveToPosition(position)) {
		     	String[] arg = {cursor.getString(cursor.getColumnIndex(filterColumn))};
		     	cursor = managedQuery(uri, trackFileProjection, selectionColumn+"=?", arg,sortOrder);
		     	setListAdapter(new TrackCursorAdapter(this, cursor));
		     	currentMode = modeTrackFile;
		     }
		}
		/**
		 * Same as openTrackList for rows from a search: the projection argument is the column
		 * matched against the tapped row's filterColumn value, and selection is the sort order.
		 */
		@SuppressWarnings("deprecation")
		private void openFilteredTrackList(int position,Uri uri, String projection, String filterColumn, String selection){
			if (cursor.moveToPosition(position)) {
		     	String[] arg = {cursor.getString(cursor.getColumnIndex(filterColumn))};
		     	cursor = managedQuery(uri, trackFileProjection, projection+"=?", arg,selection);
		     	setListAdapter(new TrackCursorAdapter(this, cursor));
		     	currentMode = modeTrackFile;
		     }
		}
		/**
		 * Plays the tapped track file: the DATA column gives its path and DISPLAY_NAME the label;
		 * a playing player is released first, then startPlayback builds the new one.
		 */
		private void playTrackFromCursor(int position){
			if (cursor.moveToPosition(position)) {
				String path = trackFileProjection[0];
		     	int col = cursor.getColumnIndex(path);
		     	selectedName = cursor.getString(cursor.getColumnIndex(trackFileProjection[2]));
		     	selectedPath = cursor.getString(col);
		     	recordingNameView.setText(selectedName);
		     	try{
        			if(player!=null){
	            			 if (player.mediaPlayer!=null&&player.mediaPlayer.isPlaying()) {
	            				 handler.removeCallbacks(progressUpdater);
	            				 player.stop();
	            				 playingAnimation.stop();
	            				 suppressPlay=true;
	                       		playButton.setImageResource(R.drawable.play); 
	                       		player.mediaPlayer.release();
	                       		playState = 1;
	                       		suppressPlay = false;
	            			 }
	            		}
		     	}catch(Exception e){
        		}
		     	if(hideListOnPlay){
        			if(recorderScroller.getVisibility()==View.GONE){
            			recorderScroller.setVisibility(View.VISIBLE);
        			}
        		}
            	startPlayback();
		     }
		}
		
		/**
		 * Runs a LIKE search on filterColumn with the typed text wrapped as %text%, so rock
		 * matches Hard Rock Live, as SQLite LIKE ignores ASCII case. Nothing happens with storage
		 * unmounted or empty text; no matches only shows a toast and keeps the current list.
		 */
		@SuppressWarnings("deprecation")
		private void searchMediaCursor(Uri uri,String[] projection, String selection,String filterColumn, String[] selectionArgs,int mode){
			String state = Environment.getExternalStorageState();
			String filter = trackSearchInput.getText().toString();
			String[] arg = {("%".concat(filter.concat("%")))};
			if(!state.equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(getBaseContext(), "Memory Card Unmounted or Unavailable", Toast.LENGTH_SHORT).show();			
	     	}
			else if(isEmptyResult(selectionArgs))
	     		return;
	     	else if(filter.equals("")){
	     		return;
	     	}
	     	else{
	     		Cursor results = managedQuery(uri, projection, filterColumn+" like?", arg, null);
	     		if(results.getCount()==0)
	     			Toast.makeText(getBaseContext(), "No results for "+filter, Toast.LENGTH_SHORT).show();
	     		else{
	     			cursor = results;	// the shown list keeps its cursor until a search finds something
	     			try{
	     				Toast.makeText(getBaseContext(), "Showing results for "+filter, Toast.LENGTH_SHORT).show();
	     				setListAdapter(new MediaCursorAdapter(this, cursor,projection));
	     				currentMode = mode;
	     			}catch(Exception e){
	     				Toast.makeText(getBaseContext(), "Couldn't find track", Toast.LENGTH_SHORT).show();
	     			}
	     		}
	     	}
			
		}
		//====================================== Options menu =============================================//
		@Override
		public boolean onCreateOptionsMenu(Menu menu){
			// Ids 1 to 8 given here are the ones onOptionsItemSelected switches on; the menu is
			// built in code rather than from a resource.
			super.onCreateOptionsMenu(menu);
			MenuItem simpleMode = menu.add(Menu.NONE, 1, Menu.NONE,"Switch to Simple Interface");
			MenuItem preferences = menu.add(Menu.NONE, 2, Menu.NONE,"Settings");
			MenuItem moreAppMenuItem = menu.add(Menu.NONE, 3, Menu.NONE,"Automatic Call Recorder (Ad)");
			MenuItem freeDownloadMenuItem = menu.add(Menu.NONE, 4, Menu.NONE,"Go Pro - No Ads + More (Ad)");
			MenuItem requestFeature = menu.add(Menu.NONE, 5, Menu.NONE,"Request Feature");
			MenuItem rateApp = menu.add(Menu.NONE, 6, Menu.NONE,"Rate App");
			MenuItem moreApps = menu.add(Menu.NONE, 7, Menu.NONE,"More Apps");
			MenuItem deleteAllRecs = menu.add(Menu.NONE, 8, Menu.NONE,"Delete All Recordings");
			simpleMode.setIcon(R.drawable.rec_noti);
			preferences.setIcon(R.drawable.preferences);
			moreAppMenuItem.setIcon(R.drawable.smart_call_rec);
			requestFeature.setIcon(android.R.drawable.btn_star_big_off);
			freeDownloadMenuItem.setIcon(R.drawable.pro);
			rateApp.setIcon(R.drawable.lilrate);
			moreApps.setIcon(R.drawable.moreapps);
			deleteAllRecs.setIcon(R.drawable.trash);
			return true;
		}
		/**
		 * Dispatches by the ids from onCreateOptionsMenu; links open in whichever app handles a
		 * view intent, and an unknown id returns false so the framework can handle it.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	    	super.onOptionsItemSelected(item);
	    	 Intent intent = null;
	    	 String url = "";
	        switch (item.getItemId()){

	    	// Same as the settings button: playback is released because this activity finishes.
	    	case 2:
	    		handler.removeCallbacks(progressUpdater);
           	 try{
           		 if(player!=null && player.mediaPlayer!=null){
                     player.stop();
                     playingAnimation.stop();
                     player.mediaPlayer.release();
           		 }
           	 }catch(Exception e){
           	 }
	    		intent = new Intent(RecordingActivity.this,RecorderPreference.class);
	        	 startActivity(intent);
	        	 overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	        	 finish();
	    		break;
	    		
	    	case 3:
	    		url = "http://play.google.com/store/apps/details?id=com.ngg.smartcallrecorderfree";
	    		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));   		
	    		break;
	    	case 4:
	    		url = "http://play.google.com/store/apps/details?id=com.ngg.killervoicerecorder";
	    		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	    		break;
	    	case 5:
	    		intent = new Intent(RecordingActivity.this,Feedback.class);
	    		startActivity(intent);
	    		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	    		break;
	    	case 6:
	    		url = "http://play.google.com/store/apps/details?id=com.belrevex.smartvoicerecorder";
	    		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	    		break;
	    	case 7:
	    		url = "http://play.google.com/store/search?q=pub:Example Developer";
	    		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	    		break;
	    	// The menu checks for an empty folder before asking, so an empty folder only shows a
	    	// toast.
	    	case 8: try{
	    			if (!listRecordingFiles(recordingDir).get(0).contains("No voice recording")) {
 	                    	confirmDeleteAll();
 	                }else{
 	                	Toast.makeText(getApplicationContext(), "You don't have any recording to delete", Toast.LENGTH_LONG).show();
 	                }	
	    			}catch(Exception e){
	    			}
	    		break;
	    	// Stores the choice so onCreate forwards later launches straight to
	    	// SimpleRecsActivity.
	    	case 1:
	    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putBoolean("prefSimpleMode", true);
	    		editor.commit();
	    		intent = new Intent(RecordingActivity.this,SimpleRecsActivity.class);
	    		startActivity(intent);
	    		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	    		// Shows the interstitial, if loaded, while switching screens.
	    		showInterstitial();
	    		finish();
	    		break;
	        default:
	            return false;

	        }
	        return true;

	    }
		/**
		 * Broadcasts the launcher INSTALL_SHORTCUT intent with the app name, icon and an intent
		 * back to this activity; duplicate false asks the launcher not to add a second copy. The
		 * preference is then stored false, so loadPreferences does this once.
		 */
		public void addLauncherShortcut(){   
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), RecordingActivity.class));
			sendBroadcast(shortcutIntent);
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("prefInstallShortcut", false);
			editor.commit();
		}

		/**
		 * Keeps recordingService in step with the binding; the cast expects the binder to be the
		 * service's LocalBinder.
		 */
		public ServiceConnection recordingServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				BackgroundRecordingService.LocalBinder binder = (BackgroundRecordingService.LocalBinder) service;
				recordingService = binder.getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				recordingService = null;
			}
		};
		
		
		
		// The first writable removable-storage root, as the recorder, the players and the settings read it:
		// each of them joins what this gives into one folder path
		public static String[] getExternalStorageRoots() {
			// limit(1) keeps the first mount in the order the mount output listed it, since
			// mountPoints returns a LinkedHashSet; an empty set gives an empty array.
			return mountPoints().stream().limit(1).toArray(String[]::new);
		}

		// Reads the output of "mount" and collects writable removable-storage mount points
		public static HashSet<String> mountPoints() {
		    // The output is read once the process has exited, with error output merged in; any
		    // failure leaves the text and the result empty.
		    StringBuilder result = new StringBuilder();
		    try {
		        Process process = new ProcessBuilder().command("mount")
		                .redirectErrorStream(true).start();
		        process.waitFor();

		        InputStream is = process.getInputStream();
		        byte[] buffer = new byte[1024];
		        int read;
		        while ((read = is.read(buffer)) != -1) {
		            result.append(new String(buffer, 0, read));
		        }
		        is.close();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    String[] lines = result.toString().split("\n");
		    // A line qualifies when, ignoring case, it mentions vold, one of the listed
		    // filesystems and rw in that order, and asec lines are skipped. Example:
		    // /dev/block/vold/179:65 /mnt/sdcard2 vfat rw,dirsync 0 0 keeps /mnt/sdcard2, since
		    // the device path also contains vold.
		    final String regex = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
		    // Keeps first-seen order and drops a mount point listed twice.
		    HashSet<String> out = new LinkedHashSet<String>();
		    for (String line : lines) {
		    	if(!line.toLowerCase(Locale.US).contains("asec")){                 
		            if (line.matches(regex)) {
		                String[] parts = line.split(" ");
		                for (String part : parts) {
		                	if(part.startsWith("/")){
			                	if(!part.toLowerCase(Locale.US).contains("vold")){
			                		 out.add(part); 		     
			                	}
		                	}
		                }
		            }
		    	}
		    }

		    return out;
		}
		/**
		 * Counts launches in prefRateCounter; once the stored value reaches 5 and a connection is
		 * up, the rate dialog opens instead of counting. Example: stored 4 becomes 5, and the next
		 * launch shows the dialog; after rating, the stored -800 needs 805 launches to climb back
		 * to 5.
		 */
		private void checkRateCounter(){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			rateCounter = prefs.getInt("prefRateCounter",0);
			if(rateCounter>=5 && isOnline()){
				showRateDialog();
			}else{
				// The += updates the field and stores the new value in one step.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("prefRateCounter", rateCounter+= 1).commit();
			}
		}
		int rateCounter;
		
		/**
		 * Yes opens the store page and stores -800 and prefForcedRate, which also ends the
		 * record-tap prompt; the other button stores 0, so the launch prompt returns after five
		 * more launches.
		 */
		private void showRateDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(resources.getString(R.string.please_rate));
			builder.setMessage(resources.getString(R.string.hello_rate));
			builder.setPositiveButton(resources.getString(R.string.yes_why), new DialogInterface.OnClickListener() {
	
				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.belrevex.smartvoicerecorder")));
					PreferenceManager.getDefaultSharedPreferences(RecordingActivity.this).edit().putInt("prefRateCounter", -800).commit();
					PreferenceManager.getDefaultSharedPreferences(RecordingActivity.this).edit().putBoolean("prefForcedRate", true).commit();
				}
			});
			
			builder.setNegativeButton(resources.getString(R.string.no_later), new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PreferenceManager.getDefaultSharedPreferences(RecordingActivity.this).edit().putInt("prefRateCounter", 0).commit();
				}
			});
			builder.show();
		}
		/**
		 * True only for a network that is connected; isNetworkConnected also accepts one still
		 * connecting.
		 */
		private boolean isOnline() {
	        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnected()) {
	            return true;
	        }
	        return false;
	    }
		private final SensorEventListener shakeListener = new SensorEventListener(){
			public void onAccuracyChanged(Sensor sensor, int accuracy){
			
			}
			// Update the shake level from the acceleration magnitude
			public void onSensorChanged(SensorEvent event){
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// The previous magnitude moves to currentAcceleration before the new one is
				// stored, so delta is the change between two readings.
				currentAcceleration = lastAcceleration;
				lastAcceleration = (float) Math.sqrt(x*x + y*y + z*z);
				float delta = lastAcceleration-currentAcceleration;
				// Each reading keeps 90% of the old level and adds the new change. Example: level
				// 0 and readings 9.8 then 14.8 give delta 5 and level 5; a following 9.8 gives
				// delta -5 and level 4.5 - 5 = -0.5.
				shakeLevel = shakeLevel*0.9f+delta;
			}
		};
		/**
		 * Codes that tie the permission results back to their request in
		 * onRequestPermissionsResult.
		 */
		private static final int REQUEST_READ_EXTERNAL_STORAGE = 12,REQUEST_RECORD_AUDIO = 13;

		/**
		 * Before Android 6 permissions are granted at install, so nothing is asked; write access
		 * is requested together with read.
		 */
		private void requestStoragePermission(){
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
		        requestPermissions(perms, REQUEST_READ_EXTERNAL_STORAGE);
		    }
		}

		private void requestRecordPermission(){
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
		        String[] perms = {"android.permission.RECORD_AUDIO"};
		        requestPermissions(perms, REQUEST_RECORD_AUDIO);
		    }
		}

		/**
		 * On a denial the rationale dialog appears only while the system would still show the
		 * permission prompt; once the user has chosen not to be asked again,
		 * shouldShowRequestPermissionRationale returns false and the denial passes silently.
		 */
		@Override
		public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

		    switch(permsRequestCode){

		        case REQUEST_READ_EXTERNAL_STORAGE:
    	        boolean checkResult = true;
    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    	           checkResult = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
    	        }
		            if (!(grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED) && checkResult) {
		            	showStoragePermissionRationale();
		            }
		            break;
		        case REQUEST_RECORD_AUDIO:
    	            boolean recordCheckResult = true;
    	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    	            	recordCheckResult = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
    	            }
    	            if (!(grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED) && recordCheckResult) {
    	            	showRecordPermissionRationale();
    	            }
		            break;

		    }
		}
		/**
		 * Retry asks for the microphone again; the other button leaves it denied.
		 */
		private void showRecordPermissionRationale(){
			try{
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(RecordingActivity.this);
					builder.setTitle(resources.getString(R.string.permission_denied));
					builder.setMessage(resources.getString(R.string.permission_rationale));
					builder.setPositiveButton(resources.getString(R.string.retry), new DialogInterface.OnClickListener() {
			
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestRecordPermission();
						}
					});
					
					builder.setNegativeButton(resources.getString(R.string.am_sure), new DialogInterface.OnClickListener() {
			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
				}
				
			});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Retry asks for storage access again; the other button leaves it denied.
		 */
		private void showStoragePermissionRationale(){
			try{
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(RecordingActivity.this);
					builder.setTitle(resources.getString(R.string.permission_denied));
					builder.setMessage(resources.getString(R.string.permission_rationale));

					builder.setPositiveButton(resources.getString(R.string.retry), new DialogInterface.OnClickListener() {
			
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestStoragePermission();
						}
					});
					
					builder.setNegativeButton(resources.getString(R.string.am_sure), new DialogInterface.OnClickListener() {
			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
				}
				
			});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Kept so the close listener can request a new ad through the same loader.
		 */
		AdLoader nativeAdLoader;
		/**
		 * Registers each asset view with the ad view and fills it from the ad, hides price, store
		 * and rating when the ad lacks them, and finally attaches the ad to the view, which lets
		 * the ads SDK track impressions and clicks on it.
		 */
		private  void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,NativeAppInstallAdView adView) {
	        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
	        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
	        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
	        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
	        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
	        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
	        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

	        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
	        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
	        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
	        ((ImageView) adView.getIconView()).setImageDrawable(
	                nativeAppInstallAd.getIcon().getDrawable());

	        // Optional assets are hidden when the ad does not provide them
	        if (nativeAppInstallAd.getPrice() == null) {
	            adView.getPriceView().setVisibility(View.INVISIBLE);
	        } else {
	            adView.getPriceView().setVisibility(View.VISIBLE);
	            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
	        }

	        if (nativeAppInstallAd.getStore() == null) {
	            adView.getStoreView().setVisibility(View.INVISIBLE);
	        } else {
	            adView.getStoreView().setVisibility(View.VISIBLE);
	            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
	        }

	        if (nativeAppInstallAd.getStarRating() == null) {
	            adView.getStarRatingView().setVisibility(View.INVISIBLE);
	        } else {
	            ((RatingBar) adView.getStarRatingView())
	                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
	            adView.getStarRatingView().setVisibility(View.VISIBLE);
	        }

	        adView.setNativeAd(nativeAppInstallAd);

	    }
		/**
		 * Same pattern for content ads: only the first image is used and a missing logo is hidden.
		 */
		private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
	        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
	        adView.setImageView(adView.findViewById(R.id.contentad_image));
	        adView.setBodyView(adView.findViewById(R.id.contentad_body));
	        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
	        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
	        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
	        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
	        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
	        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
	        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

	        List<NativeAd.Image> images = nativeContentAd.getImages();
	        // An ad with no images leaves the image view as inflated.
	        if (images.size() > 0) {
	            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
	        }

	        NativeAd.Image logoImage = nativeContentAd.getLogo();
	        if (logoImage == null) {
	            adView.getLogoView().setVisibility(View.INVISIBLE);
	        } else {
	            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
	            adView.getLogoView().setVisibility(View.VISIBLE);
	        }

	        adView.setNativeAd(nativeContentAd);
	    }
		/**
		 * Builds a loader for the requested formats and shows a loaded ad in the placeholder. On
		 * failure the placeholder is hidden and, when online, adFailureCount steps the retries: 0
		 * and 2 try content ads, 1 and 3 try app-install ads, 4 switches to a banner; offline,
		 * app-install is retried a minute later without counting.
		 */
		private void loadNativeAds(boolean appInstall,boolean contentAd){

	        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");

	        if(appInstall){
		        // Each loaded ad is inflated into a new view that replaces whatever the
		        // placeholder held.
		        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
		            @Override
		            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
		            	NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
	                            .inflate(R.layout.ad_app_install, null);
	                    populateAppInstallAd(appInstallAd, adView);
	                    adPlaceholder.removeAllViews();
		            	adPlaceholder.addView(adView);
		           }
		        });
	        }
	        if(contentAd){
	        	builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					
					@Override
					public void onContentAdLoaded(NativeContentAd nativeContentAd) {
		            	FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
		               	NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
	                            .inflate(R.layout.ad_content, null);
	                    populateContentAd(nativeContentAd, adView);
	                    frameLayout.removeAllViews();
		                frameLayout.addView(adView);
					}
				});
	        }
	        nativeAdLoader = builder.withAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	                super.onAdLoaded();
	                // The placeholder becomes visible only after a successful load; each failure
	                // hides it.
	                adPlaceholder.setVisibility(View.VISIBLE);
	            }
	            @Override
	            public void onAdClosed() {
	                super.onAdClosed();
	                nativeAdLoader.loadAd(new AdRequest.Builder().build());
	            }
	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	                // Alternate between ad formats, then fall back to a banner
	            	adPlaceholder.setVisibility(View.GONE);
	            		if(!isNetworkConnected()){	// ask again a minute later while offline
	            			adPlaceholder.postDelayed(new Runnable() {
	            				public void run() {
	            					loadNativeAds(true, false);
	            				}
	            			}, 60000);
	            			return;
	            		}
	            		// Example: the first app-install failure at count 0 tries content and sets
	            		// 1, then app-install sets 2, content sets 3, app-install sets 4, and a
	            		// fifth failure loads the banner.
	            		if(adFailureCount==0 || adFailureCount==2){
	            			loadNativeAds(false, true);
	            			adFailureCount ++;
	            		}else if(adFailureCount==1 || adFailureCount == 3){
	            			loadNativeAds(true, false);
	            			adFailureCount ++;
	            		}else if(adFailureCount == 4){
	            			loadBannerAd();
	            		}
	            }
	        }).build();
	        nativeAdLoader.loadAd(new AdRequest.Builder().build());
	    }
		AdView bannerAdView;
		/**
		 * Inflates a banner and loads it; once loaded it replaces the placeholder's content.
		 * Arriving with the count at 4, the first banner failure retries and sets 5, and the next
		 * failure resets the count to 0 and goes back to app-install native ads.
		 */
		private void loadBannerAd(){
			bannerAdView = (AdView) getLayoutInflater()
                    .inflate(R.layout.ad_adview, null);
            AdRequest adRequest = new AdRequest.Builder().build();

            bannerAdView.loadAd(adRequest);
            bannerAdView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAdView.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int arg0) {
                    super.onAdFailedToLoad(arg0);
                    if(adFailureCount==5){
                    	adFailureCount=0;
                    	loadNativeAds(true, false);
                    	return;
                    }
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAdView.loadAd(adRequest);
                    adFailureCount++;
                }

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
	                 frameLayout.removeAllViews();
	                 frameLayout.addView(bannerAdView);
	                 frameLayout.setVisibility(View.VISIBLE);
				}
            });
		}
		// Check for connectivity
		public boolean isNetworkConnected(){
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo nInfo = cManager.getActiveNetworkInfo();
		    if(nInfo != null && nInfo.isConnectedOrConnecting()){
		        return true;
		    }
		    else{
		        return false;
		    }
		}
		/**
		 * Failure step for the ad fallback sequence; see loadNativeAds and loadBannerAd.
		 */
		int adFailureCount;
		 /**
		  * Registered in onResume and unregistered in onPause.
		  */
		 BroadcastReceiver bluetoothReceiver;
		/**
		 * Internal and external MediaStore audio tables: internal holds audio that ships with the
		 * system, external the user's media.
		 */
		Uri internalTracksUri=MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
	    Uri internalAlbumsUri=MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;
	    Uri internalArtistsUri=MediaStore.Audio.Artists.INTERNAL_CONTENT_URI;
	    Uri externalTracksUri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	    Uri externalAlbumsUri=MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
	    Uri externalArtistsUri=MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		/**
		 * Column 0 is the id, which CursorAdapter needs as _id; columns 1 and 2 fill the two text
		 * lines in MediaCursorAdapter.
		 */
		String[] albumProjection={MediaStore.Audio.Albums._ID,MediaStore.Audio.AlbumColumns.ALBUM,MediaStore.Audio.AlbumColumns.ARTIST};
		String[] artistProjection={MediaStore.Audio.Artists._ID,MediaStore.Audio.ArtistColumns.ARTIST,MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS};
		String[] trackProjection={MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE,MediaStore.Audio.AlbumColumns.ARTIST};
		/**
		 * Track-file rows: index 0 is the file path, 2 the shown name and 3 the duration in
		 * milliseconds, as TrackCursorAdapter and playTrackFromCursor read them.
		 */
		String[] trackFileProjection={MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DURATION};
		/**
		 * Column names passed as selection column, filter value column and sort order by the open
		 * and search methods.
		 */
		String albumColumn = MediaStore.Audio.AlbumColumns.ALBUM;
		String artistColumn = MediaStore.Audio.AlbumColumns.ARTIST;
		String titleColumn = MediaStore.Audio.Media.TITLE;
		String albumDataKey=MediaStore.Audio.AlbumColumns.ALBUM;
		String artistDataKey=MediaStore.Audio.ArtistColumns.ARTIST;
		String titleDataKey=MediaStore.Audio.AudioColumns.TITLE;
		String titleFilterColumn = MediaStore.Audio.Media.TITLE;
		String artistFilterColumn = MediaStore.Audio.Media.ARTIST;
		String albumFilterColumn = MediaStore.Audio.Media.ALBUM;
		/**
		 * One-column arrays passed to isEmptyResult and searchMediaCursor as a non-empty check.
		 */
		String[] albumColumns={MediaStore.Audio.AlbumColumns.ALBUM};
		String[] fileNameColumns={MediaStore.Audio.Media.DISPLAY_NAME};
		String[] artistColumns={MediaStore.Audio.AlbumColumns.ARTIST};
		String[] titleColumns={MediaStore.Audio.AudioColumns.TITLE};
		private GestureDetector gestureDetector;
		/**
		 * Turns horizontal flings into panel switches between the recordings list and the recorder
		 * panel, matching what the hide, restore and restore_recorder buttons do.
		 */
		class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDown(MotionEvent e) {
	        // The detector reports a fling only after onDown returned true for the same gesture.
	        return true;
	    }
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
			try {
		            float diff = e1.getX() - e2.getX();
		            
		            // Slope angle of the fling; only flings within 45 degrees of horizontal count.
		            // Example: 100 px left and 30 px up gives atan(0.3), about 16.7 degrees, which
		            // counts.
		            float inclineRadians = (float) Math.atan((e1.getY()-e2.getY())/(e1.getX()-e2.getX()));
		            float inclineDegree = (float) Math.toDegrees(inclineRadians);
		            // A leftward fling longer than 20 px shows a hidden recorder panel, otherwise
		            // it hides the list.
		            if(diff>20 && Math.abs(velocityX)>20){
		            	if(!(inclineDegree<45 && inclineDegree >(-45))){
		            		return true;
		            	}
		            	if(recorderScroller.getVisibility()==View.GONE){
		            		recorderScroller.startAnimation(slideInRightAnim);
		            		recorderScroller.setVisibility(View.VISIBLE);
		                    dividerView.setVisibility(View.VISIBLE);
		            	}
		            	else{
		            		listItemsLayout.startAnimation(slideOutLeftAnim);
		            		listItemsLayout.setVisibility(View.GONE);
		            		restoreButton.setVisibility(View.VISIBLE);
		            		restoreRecorderButton.setVisibility(View.GONE);
		            		dividerView.setVisibility(View.GONE);
		            	}
		            }
		            
		            // A rightward fling shows a hidden list first; with the list already shown it
		            // toggles the recorder panel.
		            if(-diff>20 && Math.abs(velocityX)>20){
		            	if(!(inclineDegree<45 && inclineDegree >(-45))){
		            		return true;
		            	}
		            	if(listItemsLayout.getVisibility()==View.GONE){
		            		listItemsLayout.setVisibility(View.VISIBLE);
		            		listItemsLayout.startAnimation(slideInLeftAnim);
		            		dividerView.setVisibility(View.VISIBLE);
		            		
		            	}else{
			            	if(recorderScroller.getVisibility()==View.GONE){
			            		recorderScroller.startAnimation(slideInRightAnim);
			            		recorderScroller.setVisibility(View.VISIBLE);
			                    dividerView.setVisibility(View.VISIBLE);
			            	}
			            	else{
			            		recorderScroller.startAnimation(slideOutRightAnim);
			            		recorderScroller.setVisibility(View.GONE);
			            		listItemsLayout.setVisibility(View.VISIBLE);
			            		dividerView.setVisibility(View.GONE);
			            	}
		            	}
		            }  
		            return true;
		        } catch (Exception e) {
		        	return false;
		        }
				
			}
			
		}

}
