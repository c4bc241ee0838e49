/*
 * Plays one recording named by the launching Intent and lists every file in the recordings folder.
 * It restarts this same activity with new extras whenever another file is picked, a file is
 * deleted while others remain, or a stopped file is replayed. onCreate resolves the folder,
 * loadPreferences may then replace it, startPlaybackFromIntent opens the file into an AudioPlayer,
 * and populateRecordingList fills the list. The progressUpdater Runnable reposts itself on the
 * shared Handler every 100 ms to keep the seek bar and time labels in step, and seeking, stopping,
 * editing and the back key remove it first. Native ads load through a retry chain that alternates
 * ad kinds and falls back to a banner, and an interstitial is shown on resume and on some back
 * presses.
 */
package com.belrevex.smartvoicerecorder;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single click listener for all eight buttons and as the seek bar listener. onClick
 * tells the buttons apart by id or by view identity, and the SeekBar callbacks pause and resume
 * progress polling.
 */
public class RecordingsPlayer extends ListActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    ImageButton playButton;
    ImageButton stopButton;
    ImageButton deleteButton;
    ImageButton shareButton;
    ImageButton restoreButton;
    ImageButton deleteAllButton;
    ImageButton hideButton;
    ImageButton editButton;
    /**
     * Taken from effectsView's background, so it is only valid after setBackgroundResource has run
     * in onCreate.
     */
    AnimationDrawable effectsAnimation;
    ImageView effectsView;
    private SeekBar progressBar;
    private TimeFormatter formatter;
    private ProgressDialog progressDialog;
    /**
     * Static, so it is shared by every instance of this activity; populateRecordingList sets it
     * true, and the back key and the edit button set it false.
     */
    static boolean active = false;
    /**
     * Public and static, so it is not tied to one instance; the back key sets it to null.
     */
    public static TextView currentDurationView;
    private TextView totalDurationView;
    /**
     * Created only when the Intent carries a filePath extra and the file opens, so it can be null,
     * which is why every use is guarded or wrapped in a catch.
     */
    AudioPlayer player;
    TextView recInfoView;
    RelativeLayout listItemsLayout;
    private GestureDetector gestureDetector;
    // adView is a banner fallback only:
    AdView adView;
    FrameLayout adPlaceholder;
    AdLoader adLoader;
    private InterstitialAd interstitialAd;
    /**
     * Counts ad load failures: 0 to 4 step through the native ad retries, 4 triggers the banner,
     * and banner failures raise it to 5, where it resets to 0.
     */
    int adFailCount;

    /**
     * Both default to true and are overwritten by loadPreferences before either is used.
     */
    boolean playLoop=true, keepScreenOn=true;
    /**
     * Built during construction on the main thread, so progressUpdater and the other posted
     * Runnables run on the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * 1 means playing and 0 means paused. It starts at 1 because startPlaybackFromIntent begins
     * playback right away.
     */
    private int playState = 1;
    /**
     * Set once stopPlayback has released the player; after that the play button relaunches the
     * activity instead of resuming.
     */
    boolean stopped = false;
    /**
     * Backs the list adapter, so a click position indexes straight into it; items are only
     * appended.
     */
    ArrayList<RecordingItem>rData= new ArrayList<>();
    /**
     * recordingsDir is resolved in onCreate and may then be replaced by the prefChosenDir
     * preference.
     */
    String recordingsDir="", localRecPath="";
    /**
     * Stays empty unless the Intent supplies filePath; delete, share and edit all act on this
     * path.
     */
    String currentFilePath = "";
    /**
     * Kept in a field so that a back press can cancel a running delete-all.
     */
    AsyncTask<String, Void, String> deleteTask;

    /**
     * Wires the screen in a fixed order: views and listeners, then the recordings folder, then
     * preferences, then playback from the Intent, then the list. The order matters because
     * loadPreferences uses the resolved folder as its default and the list must read the final
     * folder.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.recordings_player);

        // The action bar API exists only from Honeycomb on, so older devices keep the default
        // title.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar ab = getActionBar();
            ab.setTitle(getResources().getString(R.string.recordings_player));
            ab.setIcon(R.drawable.rec_anim_one);
        }

        restoreButton = findViewById(R.id.restore);
        recInfoView = findViewById(R.id.rec_info);
        playButton = findViewById(R.id.play);
        stopButton = findViewById(R.id.stop);
        deleteButton = findViewById(R.id.delete_rec);
        shareButton = findViewById(R.id.share);
        currentDurationView = findViewById(R.id.songCurrentDurationLabel);
        totalDurationView = findViewById(R.id.songTotalDurationLabel);
        progressBar = findViewById(R.id.songProgressBar);
        effectsView = findViewById(R.id.effects);
        effectsView.setBackgroundResource(R.anim.playing);
        listItemsLayout = findViewById(R.id.list_items);
        deleteAllButton = findViewById(R.id.delete_all);
        hideButton = findViewById(R.id.hide);
        editButton = findViewById(R.id.edit_recording);

        // The cast holds only because setBackgroundResource above installed the animation list as
        // the background.
        effectsAnimation = (AnimationDrawable) effectsView.getBackground();

        adFailCount = 0;
        adPlaceholder = findViewById(R.id.fl_adplaceholder);

        // The native ad chain always begins with an app-install ad; failures switch kinds inside
        // loadAds.
        loadAds(true, false);

        // Prepare an interstitial ad:
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        AdRequest adRequest = new AdRequest.Builder().build();
        // The interstitial starts loading now so it may be ready by onResume or a back press;
        // showInterstitialAd skips it until isLoaded returns true.
        interstitialAd.loadAd(adRequest);

        restoreButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        formatter = new TimeFormatter();
        progressBar.setOnSeekBarChangeListener(this);

        // From KitKat on, the path is put under /Android/data/<package>, the app-specific folder
        // inside a storage root.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            localRecPath = "/Android/data/" + getPackageName() + getResources().getString(R.string.local_rec_path);
        }
        else {
            localRecPath = getResources().getString(R.string.local_rec_path);
        }

        // Must run before loadPreferences, which falls back to this resolved folder when
        // prefChosenDir is unset.
        resolveRecordingsDir();

        loadPreferences();
        startPlaybackFromIntent();
        populateRecordingList();

        // One detector is shared by the four views below, so a fling that starts on any of them
        // toggles the list panel.
        gestureDetector = new GestureDetector(new SwipeListener());
        findViewById(R.id.mother_layout).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is fed to the detector only so it can spot flings; returning false
                // either way leaves the event unconsumed, so the view's own scrolling and clicks
                // still work.
                if (gestureDetector.onTouchEvent(event))
                    return false;
                else 
                    return false;
            }
        });

        findViewById(R.id.scroller).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event))
                    return false;
                else 
                    return false;
            }
        });

        findViewById(R.id.menu).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event))
                    return false;
                else 
                    return false;
            }
        });

        View browseView = findViewById(R.id.browse);
        browseView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event))
                    return false;
                else 
                    return false;
            }
        });

        // The flag is added once here, after loadPreferences has read prefKeepScreenOn, and is not
        // cleared elsewhere in this class.
        if(keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Joins every root returned by RecordingActivity.getExternalStorageRoots into one string and
     * appends localRecPath. For example, a single root "/storage/sdcard1" gives "/storage/sdcard1"
     * followed by localRecPath.
     */
    private void resolveRecordingsDir(){
        /**
        Resolve the absolute path to the Recordings directory from the mounted
        storage roots, falling back to the primary external storage.
         */
        try {
            StringBuilder mountPaths = new StringBuilder();
            String[] paths = RecordingActivity.getExternalStorageRoots();
            for (int i = 0; i < paths.length; i++) {
                mountPaths.append(paths[i]);
            }
            String mountedMedia = mountPaths.toString();
            // Falls back to the primary external storage when the joined roots are empty, contain
            // no slash or contain "]". A result such as "[]" matches both of the last two tests.
            if(mountedMedia.equals("")||!mountedMedia.contains("/")||mountedMedia.contains("]")){
                recordingsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + localRecPath;
            }
            else {
                recordingsDir = mountedMedia + localRecPath;
            }
        }catch(Exception ex){
            // Any exception from the root lookup also falls back to the primary external storage.
            recordingsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + localRecPath;
        }
    }

    private void showInterstitialAd() {
        // Does nothing when the ad is missing or not yet loaded, so calling it early is harmless.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first start after onCreate, so a loaded interstitial
        // can appear as soon as the player opens.
        showInterstitialAd();
    }

    @Override
    public void onPause(){
        // Pauses rather than stops so the same player can resume. playState 0 makes the next play
        // tap call play(). The player is only stopped and released when the activity is finishing,
        // and any error is swallowed so super.onPause always runs.
        try{
            if(player != null && player.mediaPlayer != null && currentFilePath!=null){
                player.pause();
                this.playState = 0;
                if(isFinishing()) {
                    player.stop();
                    player.mediaPlayer.release();
                }
                playButton.setImageResource(R.drawable.play);
                effectsAnimation.stop();
            }
        }catch(Exception e){}
        super.onPause();
    }

    private void startPlaybackFromIntent() {
        // Reads two extras: filePath, the full path to play, and file, the name shown in
        // recInfoView. Without filePath, nothing plays and player stays null.
        Intent intent = getIntent();
        if (intent.hasExtra("filePath")) {
            currentFilePath = intent.getStringExtra("filePath");
            String fileRecordingName = intent.getStringExtra("file");
            recInfoView.setText(fileRecordingName);

            try {
                FileInputStream fis = new FileInputStream(new File(currentFilePath));
                FileDescriptor fd = fis.getFD();
                player = new AudioPlayer(fd);
                fis.close();    // the player keeps its own copy of the descriptor
                player.play();
                // Posting defers the start until the view is attached and laid out; an
                // AnimationDrawable started directly in onCreate may not animate.
                effectsView.post(new Runnable() {
                    public void run() {
                        effectsAnimation.start();
                    }
                });
                // Polling starts before looping is set; the first tick comes 100 ms later.
                startProgressUpdates();
                if(playLoop) player.setLooping(true);
                playButton.setEnabled(true);
                stopButton.setEnabled(true);
                // The button shows pause because playback is already running.
                playButton.setImageResource(R.drawable.pause);
            } catch (IOException e) {
                // An unreadable file leaves player null and shows a toast, while the list is still
                // built afterwards.
                e.printStackTrace();
                Toast toast = Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.recording_unavailable), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Creates the folder if it is missing, using mkdirs from KitKat on and mkdir before that. It
     * returns true only if listFiles gives a non-empty array, and subfolders count as entries.
     */
    public boolean hasRecordings() {
        File recordingsDirFile = new File(recordingsDir);
        if (!recordingsDirFile.exists()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                recordingsDirFile.mkdirs();
            }
            else {
                recordingsDirFile.mkdir();
            }
        }
        File[] filelist = recordingsDirFile.listFiles();
        if(filelist == null) {
            return false;
        }
        else if (filelist.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the back key: it marks the player inactive, stops polling, pauses playback
        // and then picks where to go. Every key, back included, is still passed to super at the
        // end.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            active = false;
            currentDurationView = null;
            handler.removeCallbacks(progressUpdater);
            try{
                if(player != null && player.mediaPlayer != null) {
                    player.pause();
                    // isFinishing is checked before finish() is called below, so this branch
                    // depends on whether the activity was already finishing.
                    if(isFinishing()) {
                        player.stop();
                        player.mediaPlayer.release();
                    }
                }
            }catch(Exception e){}

            Intent intent = getIntent();
            // fromTracks is an extra from the launching Intent. With it, the activity just closes
            // and may show the interstitial; without it, the recordings screen opens first if any
            // files exist.
            if (intent.hasExtra("fromTracks")) {
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                showInterstitialAd();
            }
            else {
                if (hasRecordings()) {
                    Intent recintent = new Intent(this, RecordingsActivity.class);
                    startActivity(recintent);
                }

                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
            // A delete-all still running is cancelled so its background work can end. AsyncTask
            // skips onPostExecute for a cancelled task, so its toast and finish do not run.
            if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING){
                deleteTask.cancel(true);
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The first three buttons are matched by id and the rest by identity in a separate if
        // chain, so hide and restore only swap which of the list panel and the restore button is
        // visible.
        if(v.getId() == R.id.delete_all) {
            showDeleteAllDialog();
        }
        else if(v.getId() == R.id.hide) {
            listItemsLayout.setVisibility(View.GONE);
            restoreButton.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.restore) {
            listItemsLayout.setVisibility(View.VISIBLE);
            restoreButton.setVisibility(View.GONE);
        }  
        // pause playback
        if (v == playButton && playState == 1 && !stopped) {
            if(player != null && player.mediaPlayer != null) {
                try{
                    player.pause();
                }catch(Exception e){}
                playState = 0;
                playButton.setImageResource(R.drawable.play);
                effectsAnimation.stop();
                progressBar.setProgress(0);
                progressBar.setMax(100);
                startProgressUpdates();
            }
        }
        else if (v == playButton && playState == 0 && !stopped) {
            playState = 1;
            playButton.setImageResource(R.drawable.pause);
            try{
                player.play();
                player.setLooping(playLoop);
            }catch(Exception e){}
            effectsAnimation.start(); 

        }
        else if(v == playButton && stopped) {
            Intent intent = new Intent(this, RecordingsPlayer.class);
            intent.putExtra("filePath", currentFilePath);
            intent.putExtra("file", recInfoView.getText().toString());
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
        else if(v == stopButton) {
            stopPlayback();
        }
        else if(v == deleteButton) {
            showDeleteDialog();
        }
        else if(v == shareButton) {
            if(recInfoView.getText().toString().equals("")){
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.share_recording), Toast.LENGTH_LONG);
                toast.show();
            }
            else{
                final ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    shareRecording();
                }
                else{
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_internet_share), Toast.LENGTH_LONG);
                    toast.show();
                }
            } 
        }
        else if( v == editButton) {
            active = false;
            handler.removeCallbacks(progressUpdater);

            try{
                if(player != null && player.mediaPlayer != null) {
                    player.stop();
                    effectsAnimation.stop();
                    player.mediaPlayer.release();
                }
            }catch(Exception ex){}

            if(recInfoView.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_edit), Toast.LENGTH_LONG);
                toast.show();
            } else {
                Intent intent = new Intent(this, EditRecording.class);
                intent.putExtra("filePath", currentFilePath);
                intent.putExtra("recordingPath", recordingsDir);
                intent.putExtra("file", recInfoView.getText().toString());
                startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }
    }

    /**
     * Acts only while the player is actually playing; a paused player is left alone. It stops
     * polling, zeroes the bar and both labels, releases the player and sets stopped, so play will
     * relaunch. Errors are swallowed.
     */
    private void stopPlayback() {
        try{
            if(player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                handler.removeCallbacks(progressUpdater);
                progressBar.setProgress(0);
                totalDurationView.setText("0:00");
                currentDurationView.setText("0:00");
                player.stop();
                effectsAnimation.stop();
                stopped = true;
                playButton.setImageResource(R.drawable.play);
                player.mediaPlayer.release();
            }
        }catch(Exception e){}
    }

    public void startProgressUpdates() { // position the progress bars at frequent intervals
        // Schedules the first tick 100 ms out; each later tick is rescheduled by progressUpdater
        // itself.
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Polls the player on the UI thread about every 100 ms. Any exception, such as a null or
     * released player, skips the repost and so ends the loop quietly.
     */
    private Runnable progressUpdater = new Runnable() {

        public void run() {
            try{
                long totalDuration = player.mediaPlayer.getDuration();
                long currentDuration = player.mediaPlayer.getCurrentPosition();

                // With looping off, a bar that has reached its maximum stops playback instead of
                // rescheduling, which also ends the polling.
                if(!playLoop && progressBar.getProgress()==progressBar.getMax()) {
                    stopPlayback();
                } else {
                   
                    totalDurationView.setText("" + formatter.formatTime(totalDuration));
                    currentDurationView.setText("" + formatter.formatTime(currentDuration));
                    int progress = formatter.getProgressPercentage(currentDuration, totalDuration);
                    progressBar.setProgress(progress);
                    // Rescheduling keeps the loop alive; handler.removeCallbacks(progressUpdater)
                    // is the only way it is stopped from outside.
                    handler.postDelayed(this, 100); // rerun this progressUpdater after 100 milliseconds
                }
            } catch(Exception ex){}
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops while the user drags, so ticks do not move the thumb under their finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the dropped thumb position to a playback position with the formatter, using the
        // player's duration. It then seeks and restarts polling, and any error is printed and
        // swallowed.
        try{
            handler.removeCallbacks(progressUpdater);
            int totalDuration = player.mediaPlayer.getDuration();
            int currentPosition = formatter.progressToPosition(seekBar.getProgress(), totalDuration);
            player.mediaPlayer.seekTo(currentPosition);
            startProgressUpdates();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns bare file names, not paths, in listFiles order, which is unspecified. A missing
     * folder is created first; a folder that cannot be listed gives an empty list.
     */
    public ArrayList<String> listRecordingFiles(String fullRecordingsDir) { // returns the names of all files in the directory
        ArrayList<String> tempRdata = new ArrayList<>();

        File recordingsDirFile = new File(fullRecordingsDir);
        if (!recordingsDirFile.exists()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                recordingsDirFile.mkdirs();
            }
            else {
                recordingsDirFile.mkdir();
            }
        }
        File[] filelist = recordingsDirFile.listFiles();
        if(filelist == null) {
            return tempRdata;
        }
        else if (filelist.length == 0) {
            return tempRdata;
        } else {
            for (int i = 0; i < filelist.length; i++) {
                tempRdata.add(filelist[i].getName());
            }
        }
        return tempRdata;
    }

    private void populateRecordingList() {

        // active is set here even when the folder is empty.
        active = true; // marks the player as active

        // Get a directory list of all recordings 
        ArrayList<String> tempRdata = listRecordingFiles(recordingsDir);
        ListView listView = getListView(); 

        if(tempRdata.size() > 0) {
            // Each name becomes a RecordingItem with an empty second value. rData starts empty
            // because this runs once from onCreate.
            for(int i = 0; i < tempRdata.size(); i++) {
                rData.add(new RecordingItem(tempRdata.get(i), ""));
            }

            RecordingListAdapter adapter = new RecordingListAdapter(this, rData, false, recordingsDir);
            listView.setAdapter(adapter);

            // Respond to user clicks on any recordings:
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicking a file stops polling and releases the current player, then
                    // relaunches this activity for the chosen file. The path is the folder plus
                    // "/" plus the item name, so it depends on rData matching the list positions.
                    handler.removeCallbacks(progressUpdater);
                    try{
                        if(player != null && player.mediaPlayer != null) {
                            player.stop();
                            player.mediaPlayer.release();
                        }
                    }catch(Exception e){}
                    String filePath = recordingsDir + "/" + rData.get(position).getName();

                    Intent intent = new Intent(RecordingsPlayer.this, RecordingsPlayer.class);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("file", rData.get(position).getName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                }
            });

        } else {
            // An empty folder shows a single no-recordings item and sets no click listener, so
            // tapping it does nothing.
            rData.add(new RecordingItem(getResources().getString(R.string.no_rec), ""));
            RecordingListAdapter adapter = new RecordingListAdapter(this, rData, false, recordingsDir);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Only the positive button deletes; the negative button just dismisses the dialog.
     */
    private void showDeleteAllDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.delete_recs_title));
        alert.setMessage(getResources().getString(R.string.delete_all_recs));

        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteAllRecordings(recordingsDir, getApplicationContext());
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // cancelled.
            }
        });

        alert.show();
    }

    /**
     * Deletes all Smart Recorder recordings
     * @param path
     * @param context
     */
    private void deleteAllRecordings(final String path, final Context context) {
        // onPreExecute shows a progress dialog on the UI thread, doInBackground deletes off that
        // thread, and onPostExecute returns to the UI thread to report and finish. The execute
        // argument is ignored because the folder comes from the captured path.
        deleteTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return deleteFiles(params);
            }

            @Override
            protected void onPostExecute(String result) { // This will be executed in the UI thread
                onDeleteFinished(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show (RecordingsPlayer.this, getResources().getString(R.string.delete_all_recs), getResources().getString(R.string.please_wait), true);
            }

            /**
             * Delete all associated recordings
             */
            protected String deleteFiles(String... params) {
                // Returns an empty string when every entry is deleted. Otherwise it returns the
                // name of the last entry that failed, or the folder path if anything throws. With
                // children a, b and c where only b fails, the result is "b". A folder that exists
                // but cannot be listed makes list() return null, the loop throws, and the result
                // is the path.
                String notDeleted = "";
                try {
                    File directory = new File(path);
                    // A missing folder is treated as success, so the result stays empty and the
                    // success toast shows.
                    if (directory.exists()) { // delete the files one by one without deleting the folder
                        String[] children = directory.list();
                        for (int i = 0; i < children.length; i++) {
                            if (!new File(path + "/" + children[i]).delete()) notDeleted = children[i]; // remove all files within directory
                        }
                    }
                } catch(Exception exception) { notDeleted = path; }
                return notDeleted;
            }

            /**
             * Finishes off with a Toast
             * @param result
             */
            protected void onDeleteFinished(String result) {
                progressDialog.dismiss();
                // Only an empty result picks the success message; any name or path picks the
                // not-deleted one.
                Toast toast = Toast.makeText(context, getResources().getString(result.equals("") ? R.string.success_recs_deleted : R.string.recs_not_deleted), Toast.LENGTH_SHORT);
                toast.show();
                handler.removeCallbacks(progressUpdater);
                RecordingsPlayer.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                // The activity finishes whatever the outcome, so the list is never redrawn after a
                // delete-all.
                finish();
            }
        };

        deleteTask.execute("");
    }

    /**
     * Deleting needs a selected recording. The yes handler acts only when the file at
     * currentFilePath exists; if it is already gone, tapping yes does nothing.
     */
    private void showDeleteDialog() {
        if(this.recInfoView.getText().toString().equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_delete), Toast.LENGTH_LONG);
            toast.show();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.delete_rec_title));
            alert.setMessage(getResources().getString(R.string.delete_one_rec));
            alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    File fileToDelete = new File(currentFilePath);
                    if (fileToDelete.exists()) {

                        fileToDelete.delete(); // delete the file only if it exists
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.success_one_rec_deleted), Toast.LENGTH_SHORT);
                        toast.show();
                        handler.removeCallbacks(progressUpdater);
                        try{
                            if(player != null && player.mediaPlayer != null) {
                                // The player is paused before leaving; it is released only if the
                                // activity is already finishing.
                                player.pause();
                                if(isFinishing()) {
                                    player.stop();
                                    player.mediaPlayer.release();
                                }
                            }
                        }catch(Exception e){}

                        // The folder is listed again after deleting, so the deleted file cannot be
                        // picked. The first remaining name is opened next; an empty folder sends
                        // the user to SimpleRecsActivity instead.
                        ArrayList<String> tempRdata = listRecordingFiles(recordingsDir);
                        if(tempRdata.size() > 0) {
                            Intent intent = new Intent(RecordingsPlayer.this, RecordingsPlayer.class);
                            intent.putExtra("filePath", recordingsDir + "/" + tempRdata.get(0));
                            intent.putExtra("file", tempRdata.get(0));
                            startActivity(intent);
                            RecordingsPlayer.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        }
                        else {
                            Intent intent = new Intent(RecordingsPlayer.this, SimpleRecsActivity.class);
                            startActivity(intent);
                            RecordingsPlayer.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            finish();
                        }
                    }
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancelled.
                }
            });
            alert.show();
        }
    }

    private void shareRecording() {

        try {
            File originalFile = new File(currentFilePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(originalFile).toString());
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(extension);
                Uri shareUri = FileProvider.getUriForFile(RecordingsPlayer.this, "com.belrevex.smartvoicerecorder.provider", originalFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND, shareUri);
                shareIntent.setDataAndType(shareUri, type);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.belrevex.smartvoicerecorder");
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Send file..."));
            }
            else {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("audio/rfc822");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, recInfoView.getText().toString() + " using Smart Voice Recorder Android App");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(originalFile));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.belrevex.smartvoicerecorder");
                startActivity(Intent.createChooser(sharingIntent, "Send file..."));
            }
        }catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "There are no sharing clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadPreferences(){
        // Reads three settings with defaults true, true and the folder already resolved, so
        // resolveRecordingsDir must run first.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        keepScreenOn = prefs.getBoolean("prefKeepScreenOn", true);
        playLoop = prefs.getBoolean("prefPlayLoop", true);
        recordingsDir = prefs.getString("prefChosenDir", recordingsDir);
    }

    class SwipeListener extends GestureDetector.SimpleOnGestureListener  {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Angle of the line from the down point to the up point, in degrees. For a fling
                // from (300,500) to (100,480), dy/dx is 20/200 = 0.1, giving about 5.7 degrees:
                // nearly horizontal and leftward, so the list is hidden. A purely vertical fling
                // divides by zero, and the infinite result gives ±90 degrees, which the ±45 test
                // rejects.
                float angle = (float)Math.toDegrees((float)Math.atan((e1.getY() - e2.getY())/(e1.getX() - e2.getX())));
                // A swipe needs more than 20 px of horizontal travel and a horizontal speed above
                // 20. Only angles strictly between -45 and 45 degrees count, so diagonal flings
                // are ignored.
                if(e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 20 ) {
                    // left swipe - hide the list View:
                    if(angle < 45 && angle > -45) {
                        listItemsLayout.setVisibility(View.GONE);
                        restoreButton.setVisibility(View.VISIBLE);
                    }
                }  else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 20 ) {
                    // right swipe - restore or show the listView:
                    if(angle < 45 && angle > -45) {
                        listItemsLayout.setVisibility(View.VISIBLE);
                        restoreButton.setVisibility(View.GONE);
                    }
                }
                return true;
            } catch (Exception e) {
                // Any exception, for example from a missing start event, makes the fling count as
                // unhandled.
                return false;
            }
        }
 
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true marks each down event as handled in the detector's return value; the
            // touch listeners ignore that value anyway.
            return true;
        }
 
    }

    /**
     * Ad Stuff: native ads with a banner fallback
     */

    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Map headline, image and call to action views and register them with the NativeAppInstallAdView:
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        // Each asset view must be registered on the ad view before setNativeAd is called, so the
        // ad library can tie clicks and impressions to them.
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Price, store and star rating are optional. A missing one is made INVISIBLE rather than
        // GONE, so the layout keeps its space and the other views do not move.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }
        else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Map headline, images, body, call to action, logo and advertiser views to their appropriate views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // Only the first image is shown; an empty list leaves the image view as inflated.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and may need to be checked for NULL.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        }
        else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    private void loadAds(boolean tryAppInstall, boolean tryContentAd) {

        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/2222222222");

        // The two flags pick which native format this loader asks for. The chain in
        // onAdFailedToLoad always passes exactly one of them as true.
        if(tryAppInstall) {

            /**
             * Called when a NativeAppInstallAd is successfully loaded
             */
   
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) { 

                    // Assign native ad object to a placeholder so we can show the ad:

                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                    .inflate(R.layout.ad_app_install, null);

                    // The view is filled before it goes into the placeholder, and removeAllViews
                    // makes sure only one ad shows at a time.
                    populateAppInstallAd(nativeAppInstallAd, adView);

                    adPlaceholder.removeAllViews();
                    adPlaceholder.addView(adView);
                }
            });
        }

        if (tryContentAd) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                    // Assign native ad object to the holder views so we can show the ad:

                    FrameLayout frame_layout_adholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                    .inflate(R.layout.ad_content, null);

                    populateContentAd(nativeContentAd, adView);

                    frame_layout_adholder.removeAllViews();
                    frame_layout_adholder.addView(adView);
            
                }
            });
        }

        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A native ad loaded, so the placeholder is shown again after any earlier failure
                // had hidden it.
                adPlaceholder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads through the adLoader field, which always holds the loader built by the
                // latest loadAds call.
                adLoader.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by requesting Ads differently.
                adPlaceholder.setVisibility(View.GONE);
                // Offline, it waits 60000 ms (one minute) and tries an app-install ad again
                // without touching adFailCount.
                if(!isNetworkAvailable()) {   // ask again a minute later while offline
                    adPlaceholder.postDelayed(new Runnable() {
                        public void run() {
                            loadAds(true, false);
                        }
                    }, 60000);
                }
                else {
                    // Online, failures step through a fixed ladder. Count 0 tries a content ad, 1
                    // an app-install ad, 2 a content ad, 3 an app-install ad, and each of these
                    // raises the count. At 4 the banner is loaded and the count is left at 4 for
                    // loadBannerAd to carry on.
                    if(adFailCount == 0 || adFailCount == 2) {
                        loadAds(false, true);
                        adFailCount++;
                    }
                    else if(adFailCount == 1 || adFailCount == 3) {
                        loadAds(true, false);
                        adFailCount++;
                    }
                    else if(adFailCount == 4) {
                        loadBannerAd(); // fallback!
                    }
                }
            }
        };

        // Each call builds a new loader with the shared failure logic and replaces the adLoader
        // field before the request starts.
        adLoader = builder.withAdListener(listener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shown after native ads have failed four times. It inflates a banner view, starts loading it,
     * and moves it into the ad placeholder only once it has loaded.
     */
    private void loadBannerAd() {

        adView = (AdView) getLayoutInflater().inflate(R.layout.ad_adview, null);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
    
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the banner asks for a fresh one.
                adView.loadAd(new AdRequest.Builder().build());
            }
   
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // go back to native ads after repeated failures:
                if(adFailCount == 5) {
                    adFailCount = 0;
                    loadAds(true, false);
                }
                else {
                    adView.loadAd(new AdRequest.Builder().build());
                    adFailCount++;
                }
            }
    
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                FrameLayout frame_layout_adholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                // The banner replaces whatever the placeholder held, and the placeholder is made
                // visible because a native failure may have hidden it.
                frame_layout_adholder.removeAllViews();
                frame_layout_adholder.addView(adView);
                frame_layout_adholder.setVisibility(View.VISIBLE);
            }
   
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available here. The share button is
        // stricter, since it requires isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
