/*
 * Runs the recorder's settings screen. It inflates the preference XML and appends footer views
 * below the preferences: storage and cloud labels, the current-folder text, change and reset
 * buttons on pre-KitKat devices, an upgrade button and a banner ad. Its click listeners start or
 * stop the shake service, open the shake-test and password screens, and toggle a .nomedia file and
 * hidden storage. The handlers share three fields: chosenDir is the current recordings folder,
 * savedDir is the visible folder to return to, and hiddenPath is the hidden folder. Moves between
 * the visible and hidden folders run in AsyncTasks that copy the folder, delete recording files
 * from the source and report the result in a toast.
 */
package com.belrevex.smartvoicerecorder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class RecorderPreference extends PreferenceActivity
{
    /**
     * savedDir is the visible folder that recordings return to when hiding is turned off.
     * recordingsPath is a relative suffix that onCreate picks by API level and that is later
     * prefixed with a storage root.
     */
    String savedDir, recordingsPath;
    /**
     * Starts as a relative suffix, and onCreate prefixes a storage root only after loadSavedDir
     * and the first dirView text have run. Those early contains() checks therefore match the
     * suffix, which any absolute path holding it also matches.
     */
    String hiddenPath = "/.kvr/" ;//this is dummy path, will be replaced with absolutes at onCreate()
    TextView storageLabel, dirView, cloudLabel;
    Button browseButton, resetButton, proButton;
    /**
     * Set at the end of onCreate when prefSetPass is stored true. The password-preference listener
     * reads it at click time to choose between the change and set extras.
     */
    boolean passwordSet;
    Resources resources;
    private String chosenDir = "";
    /**
     * Nothing in this class reassigns it, so the directory chooser is always told to show hidden
     * folders.
     */
    private boolean internalStorage = true;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        resources = getResources();

        // KitKat and later keep both folders under the app's Android/data area, and older releases
        // use top-level folders. Both forms are relative until a root is prefixed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                recordingsPath = "/Android/data/com.belrevex.smartvoicerecorder/SmartVoiceRecordings/";//this is dummy path, will be replaced with absolutes at onCreate()
                hiddenPath = "/Android/data/com.belrevex.smartvoicerecorder/.kvr/";//this is dummy path, will be replaced with absolutes at onCreate()
        }else {
                recordingsPath = "/SmartVoiceRecordings/";//this is dummy path, will be replaced with absolutes at onCreate()
                hiddenPath = "/.kvr/";//this is dummy path, will be replaced with absolutes at onCreate()
        }

        // The interstitial starts loading here. showInterstitial only displays it once loading has
        // finished, so a resume before that shows nothing.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        //        now handle Preferences
        addPreferencesFromResource(R.xml.settings);

        // The default typeface is used only in bold, for the two section labels.
        Typeface textTypeface = Typeface.DEFAULT;

        //init views
        storageLabel = new TextView(this);
        storageLabel.setText("STORAGE");
        storageLabel.setTypeface(textTypeface, Typeface.BOLD);
        storageLabel.setPadding(10, 10, 10, 20);

        cloudLabel = new TextView(this);
        cloudLabel.setText("CLOUD");
        cloudLabel.setTypeface(textTypeface, Typeface.BOLD);
        cloudLabel.setPadding(10, 10, 10, 20);

        dirView = new TextView(this);
        dirView.setPadding(10, 10, 10, 20);

        // The browse and reset buttons are always built and wired, but the footer code below adds
        // them to the list only below KitKat.
        browseButton = new Button(this);
        browseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.browse, 0, 0, 0);
        browseButton.setPadding(4, 4, 4, 20);
        browseButton.setTextSize(18);

        resetButton = new Button(this);
        resetButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reset, 0, 0, 0);
        resetButton.setPadding(0, 10, 10, 20);
        resetButton.setTextSize(18);

        //setup initial path
        initChosenDir();

        //get possibly saved directory by user
        loadSavedDir();

        // chosenDir now holds the stored prefChosenDir or the default from initChosenDir. A folder
        // inside the hidden path is shown as a string resource instead of its raw path.
        if(chosenDir.contains(hiddenPath)){
            dirView.setText(resources.getString(R.string.hidden));
        }else {
            dirView.setText(chosenDir);
        }

        dirView.setPadding(10, 10, 10, 10);

        browseButton.setText("Change Local Storage Directory");
        // Opens a DirectoryChooser. Its callback stores the new folder, turns hiding off and, if
        // hiding was on, moves the hidden recordings into the new folder.
        browseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //create directory chooser dialog,set it up and show it.
                DirectoryChooser directoryChooser = new DirectoryChooser(RecorderPreference.this,new DirectoryChooser.DirectorySelectedCallback()
                {
                    @Override
                    public void onDirectorySelected(String directory)
                    {
                        // saveChosenDir persists this as prefChosenDir, and the editor below also
                        // stores it as prefSavedDir, so both keys point at the chosen folder.
                        chosenDir = directory;
                        //check if it is hidden or not
                        if(chosenDir.contains(hiddenPath)){
                            dirView.setText(resources.getString(R.string.hidden));
                        }else {
                            dirView.setText(chosenDir);
                        }
                        saveChosenDir();

                        //since directory is changed, set hide from managers to false
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The stored flag is cleared first. The CheckBoxPreference is then read to
                        // learn whether hiding was on, and setChecked(false) brings the checkbox
                        // in line.
                        editor.putBoolean("prefHideFromManagers",false);//hiding is disabled
                        editor.putString("prefSavedDir",chosenDir);
                        editor.commit();
                        //reloadNow
                        savedDir = chosenDir;

                        //disable hide from manager check
                        CheckBoxPreference hideFromManagers = (CheckBoxPreference)findPreference("prefHideFromManagers");
                        // When hiding was on, the recordings sit in hiddenPath, so both folders
                        // are made to exist before moveToVisible copies hidden to savedDir.
                        if(hideFromManagers.isChecked()){
                            hideFromManagers.setChecked(false);//disable
                            //then move hidden to visible
                            File recsDir = new File(savedDir);
                            // mkdirs also creates missing parent folders. mkdir creates only the
                            // last element, so below KitKat the parent must already exist.
                            if (!recsDir.exists()){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    recsDir.mkdirs();
                                }else {
                                    recsDir.mkdir();
                                }
                            }
                            File hidden = new File(hiddenPath);
                            if (!hidden.exists()){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                    hidden.mkdirs();
                                }else {
                                    hidden.mkdir();
                                }
                            }

                            // The move runs only if the hidden folder holds at least one entry.
                            // listFileNames also creates that folder when it is missing.
                            if(listFileNames(hiddenPath).size() > 0){moveToVisible();}
                        }
                    }
                });

                //toggle hidden by default every time dialog is shown
                directoryChooser.setShowHidden(internalStorage);

                //now initialize directory
                directoryChooser.setStartDir(directoryChooser.startDir);
            }
        });

        //make reset button reset the folders to default initial path
        resetButton.setText("Reset Local Storage Directory To Default");
        // Does the same as the browse callback, but the folder comes from initChosenDir instead of
        // the chooser.
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //reset the chosen directory
                initChosenDir();
                saveChosenDir();
                // The raw default path is shown without the hidden-path check the other handlers
                // apply.
                dirView.setText(chosenDir);

                //since directory is changed, set hide from managers to false
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("prefHideFromManagers",false);//hiding is disabled
                editor.putString("prefSavedDir",chosenDir);
                editor.commit();
                //reloadNow
                savedDir = chosenDir;

                //disable hide from manager check
                CheckBoxPreference hideFromManagers = (CheckBoxPreference)findPreference("prefHideFromManagers");
                // Same move-back step as in the browse callback: if hiding was on, the hidden
                // recordings are copied into the default folder.
                if(hideFromManagers.isChecked()){
                    hideFromManagers.setChecked(false);//disable
                    //then move hidden to visible
                    File recsDir = new File(savedDir);
                    if (!recsDir.exists()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            recsDir.mkdirs();
                        }else {
                            recsDir.mkdir();
                        }
                    }
                    File hidden = new File(hiddenPath);
                    if (!hidden.exists()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            hidden.mkdirs();
                        }else {
                            hidden.mkdir();
                        }
                    }

                    if(listFileNames(hiddenPath).size() > 0){moveToVisible();}
                }
            }
        });

        // Opens an external store listing through an ACTION_VIEW intent; the rest of the screen
        // does not depend on it.
        proButton = new Button(this);
        proButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pro, 0, 0, 0);
        proButton.setText("Go Pro(No Ads + More)");
        proButton.setTextSize(18);
        proButton.setPadding(10, 10, 10, 20);
        proButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ngg.killervoicerecorder")));
            }
        });

        // The banner uses the smart size so its width follows the screen. It is added as the last
        // footer and loads on its own.
        AdView ad = new AdView(this);
        ad.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        ad.setAdSize(AdSize.SMART_BANNER);

        ad.setPadding(10, 20, 10, 20);

        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        ad.loadAd(bannerAdRequest);

        // Footers appear under the preferences in the order they are added. Adding or removing one
        // shifts everything after it.
        ListView list = getListView();
        list.addFooterView(storageLabel);
        list.addFooterView(dirView);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            list.addFooterView(browseButton);
            list.addFooterView(resetButton);
        }
        list.addFooterView(cloudLabel);
        list.addFooterView(proButton);
        list.addFooterView(ad);

//        Start / stop ShakeToRecordService
        final CheckBoxPreference shakeToRecordPref = (CheckBoxPreference) findPreference("prefShakeToRecord");
        // For a CheckBoxPreference the click listener runs after the toggle, so isChecked gives
        // the new state. The static shakeEnabled flag is cleared after stopping the service and
        // set before starting it.
        shakeToRecordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference p1)
            {
                if (!shakeToRecordPref.isChecked()){
                    //stop service
                    RecorderPreference.this.stopService(new Intent(getApplicationContext(),ShakeToRecordService.class));
                    ShakeToRecordService.shakeEnabled = false;
                }else {
                    //start service and set shakeEnabled
                    ShakeToRecordService.shakeEnabled = true;
                    RecorderPreference.this.startService(new Intent(getApplicationContext(),ShakeToRecordService.class));
                }

                // Returning true tells the preference framework the click was handled.
                return true;//it has been processed!
            }
        });

//        handle shake test button launch
        final EditTextPreference shakeTestPref = (EditTextPreference) findPreference("prefShakeTest");
        // This EditTextPreference acts as a launcher: the dialog its click opens is dismissed at
        // once, and the test activity starts with a start extra. The stop variant below passes a
        // stop extra instead.
        shakeTestPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference p1)
            {
                shakeTestPref.getDialog().dismiss();
                Intent testIntent = new Intent(getApplicationContext(),ShakeSensitivityTest.class);
                testIntent.putExtra("start","");
                startActivity(testIntent);
                return true;
            }
        });

//        handle shake stop test button launch
        final EditTextPreference shakeTestStopPref = (EditTextPreference) findPreference("prefShakeTestStop");
        shakeTestStopPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference p1)
            {
                shakeTestStopPref.getDialog().dismiss();
                Intent testIntent = new Intent(getApplicationContext(),ShakeSensitivityTest.class);
                testIntent.putExtra("stop","");
                startActivity(testIntent);
                return true;
            }
        });

//        handle password dialog
        final EditTextPreference editPassPref = (EditTextPreference) findPreference("prefEditPass");
        // The dialog is dismissed as above. ManagePassword gets changePass when a password already
        // exists and setPass otherwise.
        editPassPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference p1)
            {
                editPassPref.getDialog().dismiss();
                Intent passIntent = new Intent(getApplicationContext(),ManagePassword.class);
                if(passwordSet){
                    passIntent.putExtra("changePass", "");
                }else{
                    passIntent.putExtra("setPass", "");
                }
                startActivity(passIntent);
                return true;
            }
        });

//        only allow locking the app once a password is set
        final CheckBoxPreference lockAppPref = (CheckBoxPreference) findPreference("prefLockApp");
        // Locking needs a stored password. If prefSetPass is false, the freshly ticked box is
        // unticked again and a toast explains why.
        lockAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference p1)
            {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                //            check if password is set
                if(!defaultSharedPreferences.getBoolean("prefSetPass", false)){
                    //            uncheck box
                    lockAppPref.setChecked(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_pass_first), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

//        add nomedia file to current directory
//            create nomedia
        final CheckBoxPreference hideFromPlayersPref = (CheckBoxPreference) findPreference("prefHideFromPlayers");

        // Ticking creates an empty .nomedia file in chosenDir, and unticking deletes it. For
        // chosenDir "/r/SmartVoiceRecordings/" the file is "/r/SmartVoiceRecordings/.nomedia". The
        // folder is created first in both branches.
        hideFromPlayersPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(hideFromPlayersPref.isChecked()){
                    //enabling hide from players
                    File fileToNoMedia = new File(chosenDir);
                    if (!fileToNoMedia.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            fileToNoMedia.mkdirs();
                        } else {
                            fileToNoMedia.mkdir();
                        }
                    }
                    File noMedia = new File(fileToNoMedia, ".nomedia");
                    //create nomedia file
                    try {
                        // createNewFile returns false when the file already exists. An IOException
                        // is only logged, and the checkbox stays ticked either way.
                        noMedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    //delete nomedia
                    File fileToNoMedia = new File(chosenDir);
                    if (!fileToNoMedia.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            fileToNoMedia.mkdirs();
                        } else {
                            fileToNoMedia.mkdir();
                        }
                    }
                    File noMedia = new File(fileToNoMedia, ".nomedia");
                    //delete nomedia file
                    noMedia.delete();
                }

                return true;
            }
        });

//        handle hideFromManagers preference click
        final CheckBoxPreference hideFromManagersPref = (CheckBoxPreference) findPreference("prefHideFromManagers");

        //check if path to .kvr is internal storage or sd card
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // hiddenPath becomes absolute here. prefInternalHidden forces the primary external
        // storage; otherwise the same root choice as initChosenDir applies. For a pre-KitKat root
        // "/ext" the result is "/ext/.kvr/".
        if(defaultSharedPreferences.getBoolean("prefInternalHidden", false)){
            hiddenPath = Environment.getExternalStorageDirectory().getAbsolutePath() + hiddenPath;
        }else{
            try{
                StringBuilder allPS = new StringBuilder();
                String[] partions = RecordingActivity.getExternalStorageRoots();
                for (int y = 0;y < partions.length;y++) {
                    allPS.append(partions[y]);
                }
                String externalSDC = allPS.toString();
                // All roots are joined with no separator. The primary storage is used when the
                // joined text is empty, has no slash or contains a bracket, so "/a" stays usable
                // while "img[4]" falls back.
                if (externalSDC.equals("") || !externalSDC.contains("/") || externalSDC.contains("]")) {//must not contain partition position e.g sdcardimg[4]
                    hiddenPath = Environment.getExternalStorageDirectory().getAbsolutePath() + hiddenPath;
                }else {
                    hiddenPath = externalSDC + hiddenPath;
                }
            }catch(Exception x) {
                hiddenPath = Environment.getExternalStorageDirectory().getAbsolutePath() + hiddenPath;
            }
        }

        // Ticking points prefChosenDir at hiddenPath and moves the recordings from chosenDir
        // there. Unticking points it back at savedDir and moves them back.
        hideFromManagersPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if(hideFromManagersPref.isChecked()){
//                        use chosenDir to get all recordings and move them to hiddenPath
//                        handle hidden dir text
                    dirView.setText(resources.getString(R.string.hidden));

//                        change actual saving directory
                    SharedPreferences.Editor prefEditor = defaultSharedPreferences.edit();
                    // Only the stored preference changes, not the chosenDir field. moveToHidden
                    // reads chosenDir as the source folder, so the field must still name the
                    // visible folder here.
                    prefEditor.putString("prefChosenDir", hiddenPath);
                    prefEditor.commit();

                    //                    check if it exists, if not then create it
                    File recsDir = new File(hiddenPath);
                    // The hidden folder is created before the move, which then runs only when
                    // chosenDir has entries.
                    if (!recsDir.exists()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            recsDir.mkdirs();
                        }else {
                            recsDir.mkdir();
                        }
                        }

                    //                        then move recordings
                    if(listFileNames(chosenDir).size() > 0){moveToHidden();}

                }else {//disabled
//                        check path where recordings were last saved before enabling hide from managers
//                        then move back recordings
                    final SharedPreferences.Editor prefEditor = defaultSharedPreferences.edit();
                    // savedDir was loaded from prefSavedDir or the default visible path in
                    // loadSavedDir, and it becomes the target of moveToVisible.
                    prefEditor.putString("prefChosenDir",savedDir);
                    prefEditor.commit();

//                        handle dir change text
                    if(savedDir.contains(hiddenPath)){
                        dirView.setText(resources.getString(R.string.hidden));
                    }else {
                        dirView.setText(savedDir);
                    }

//                    check if it exists, if not then create it
                    File recsDir = new File(savedDir);
                    if (!recsDir.exists()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            recsDir.mkdirs();
                        }else {
                            recsDir.mkdir();
                        }
                    }
                    //                    check if it exists, if not then create it
                    File hidden = new File(hiddenPath);
                    if (!hidden.exists()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            hidden.mkdirs();
                        }else {
                            hidden.mkdir();
                        }
                    }

                    // Both folders exist at this point. The move runs only when the hidden folder
                    // has entries, so an empty hidden folder just changes the stored path.
                    if(listFileNames(hiddenPath).size() > 0){moveToVisible();}

                }
                return true;
            }
        });

        //check user wants to keep screen on
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // When the preference was never written, the default is true, so the screen stays on.
        boolean keepOn = prefs.getBoolean("prefKeepScreenOn", true);
        if (keepOn) getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //check if password was set. If so change preference text accordingly
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // With a password stored, the preference is retitled and passwordSet switches the launcher
        // to change mode.
        if (pref.getBoolean("prefSetPass", false)) {
            final Preference editPassPreference = findPreference("prefEditPass");
            editPassPreference.setTitle(getResources().getString(R.string.change_password));
            passwordSet = true;
        }
    }


    /**
     * Shows the interstitial only when it is non-null and fully loaded; otherwise it does nothing.
     */
    private void showInterstitial(){
        if (interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    /**
     * Builds the default visible folder from the storage roots plus recordingsPath. Any exception
     * while reading the roots falls back to the primary external storage. For a single root "/ext"
     * on KitKat the result is
     * "/ext/Android/data/com.belrevex.smartvoicerecorder/SmartVoiceRecordings/".
     */
    private void initChosenDir(){
        try {


                StringBuilder allPS = new StringBuilder();
                String[] partions = RecordingActivity.getExternalStorageRoots();
                for (int y = 0; y < partions.length; y++) {
                    allPS.append(partions[y]);
                }
                String externalSDC = allPS.toString();

                // Same root rule as for hiddenPath: if the joined roots are empty, have no slash
                // or contain a bracket, the primary storage is used.
                if (externalSDC.equals("") || !externalSDC.contains("/") || externalSDC.contains("]")) {//must not contain partition position e.g sdcardimg[4]
                    chosenDir = Environment.getExternalStorageDirectory().getAbsolutePath() + recordingsPath;
                } else {
                    chosenDir = externalSDC + recordingsPath;
                }

        }catch(Exception x) {
            chosenDir = Environment.getExternalStorageDirectory().getAbsolutePath() + recordingsPath;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Attempts the interstitial on every resume, including the first one right after onCreate.
        showInterstitial();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    /**
     * Back opens RecordingActivity with a slide animation and finishes this screen.
     * super.onKeyDown is still called afterwards for every key.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        switch (keyCode) {   
            //check if back was pressed
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(this, RecordingActivity.class));
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                finish();
                break;   
            }  
        return super.onKeyDown(keyCode, event);   
     }
     
     /**
      * commit writes synchronously, so readers of prefChosenDir see the new value as soon as this
      * returns.
      */
     private void saveChosenDir() {   
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);   
        SharedPreferences.Editor editor = sharedPreferences.edit();   
        editor.putString("prefChosenDir", chosenDir);   
        editor.commit();
    }
      
      /**
       * Must run after initChosenDir, whose result is the fallback when prefChosenDir is unset. If
       * the stored folder lies inside the hidden path, savedDir is rebuilt as the default visible
       * folder instead of being read from prefSavedDir.
       */
      private void loadSavedDir(){
          SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
          chosenDir = sharedPreferences.getString("prefChosenDir",chosenDir);  
          if(!chosenDir.contains(hiddenPath)){
              savedDir = sharedPreferences.getString("prefSavedDir",chosenDir);
          }else{
              //use the default visible path
              try{
                  StringBuilder allPS = new StringBuilder();
                  String[] partions = RecordingActivity.getExternalStorageRoots();
                  for (int y = 0;y < partions.length;y++) {
                      allPS.append(partions[y]);
                  }
                  String externalSDC = allPS.toString();

                  if (externalSDC.equals("") || !externalSDC.contains("/") || externalSDC.contains("]")) {//must not contain partition position e.g sdcardimg[4]
                      savedDir = Environment.getExternalStorageDirectory().getAbsolutePath() + recordingsPath;
                  }else {
                      savedDir = externalSDC + recordingsPath;
                  }
              }catch(Exception x) {
                  savedDir = Environment.getExternalStorageDirectory().getAbsolutePath() + recordingsPath;
              }
          }
      }

    /**
     * Copies the recordings from chosenDir to hiddenPath in the background behind an indeterminate
     * progress dialog, then reports success or failure in a toast.
     */
    private void moveToHidden(){
        new AsyncTask(){
            ProgressDialog transferDialog;
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                //show a progress dialog
                transferDialog = ProgressDialog.show(RecorderPreference.this, resources.getString(R.string.trans_rec_toHidden), resources.getString(R.string.please_wait), true);
            }

            @Override
            protected Object doInBackground(Object[] p1)
            {
                // The single empty-string argument passed to execute is never used by
                // moveRecordings.
                return moveRecordings((String[])p1);
            }
            @Override
            protected void onPostExecute(Object result)
            {
                showTransferDone((String)result);
            }

            // Returns an empty string on success and the exception text on failure.
            // showTransferDone picks the toast message from that result.
            protected String moveRecordings(String... nothing){
                //store current dir where recordings were being saved
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Records the visible folder as prefSavedDir so that turning hiding off later
                // knows where to move the files back. A folder already inside the hidden path is
                // not recorded.
                if(!chosenDir.contains(hiddenPath)){
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("prefSavedDir",chosenDir);
                    edit.commit();
                }
                try {
                    //               copy dir recordings to hidden dir
                    File passedDir = new File(chosenDir);
                    File newDir = new File(hiddenPath);
                    try {
                        // copyDirectory copies the whole tree, including non-recording files. If
                        // it throws, the method returns before deleting anything, so the source
                        // stays intact.
                        FileUtils.copyDirectory(passedDir,newDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return e.toString();//copy failed: keep the recordings where they are
                    }
                    //copy done

                    //now delete the recordings
                    File toCryptDir = new File(chosenDir);
                    // Deletes only names containing .3gp, .mp4 or .amr. File.delete then removes
                    // the folder only if it is empty, so a folder holding other files, such as
                    // .nomedia, remains.
                    if (toCryptDir.exists()){
                    String[] filesToCrypt = toCryptDir.list();
                    for (int x = 0;x < filesToCrypt.length;x++){
                        String cryptFile = filesToCrypt[x];
                        // contains matches the extension anywhere in the name, so "take.mp4.old"
                        // is also deleted.
                        if (cryptFile.contains(".3gp") || cryptFile.contains(".mp4") || cryptFile.contains(".amr")){//take recording files only
                            //now delete the file.
                            File delFile = new File(chosenDir + "/" + cryptFile);
                            delFile.delete();
                        }
                    }
                    }
                    //now delete the folder dir
                    toCryptDir.delete();

                } catch (Exception ex) {
                    return ex.toString();
                }

                return "";
            }

            // Runs on the UI thread after the background work. It dismisses the dialog and picks
            // the toast text by whether the result is empty.
            protected void showTransferDone(String failure) {
                transferDialog.dismiss();
                Toast.makeText(getApplicationContext() ,resources.getString(failure.equals("") ? R.string.success_recs_transferred : R.string.recs_not_transferred),Toast.LENGTH_SHORT).show();
            }

        }.execute(new String[]{""});
    }

    /**
     * Mirrors moveToHidden in reverse, copying from hiddenPath to savedDir. Unlike moveToHidden,
     * it writes no preferences.
     */
    private void moveToVisible(){
        new AsyncTask(){
            ProgressDialog transferDialog;
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                //show a progress dialog
                transferDialog = ProgressDialog.show(RecorderPreference.this, resources.getString(R.string.trans_rec_toVisible), resources.getString(R.string.please_wait), true);
            }

            @Override
            protected Object doInBackground(Object[] p1)
            {
                return moveRecordings((String[])p1);
            }
            @Override
            protected void onPostExecute(Object result)
            {
                showTransferDone((String)result);
            }

            protected String moveRecordings(String... nothing){
                try {
                    //               copy hidden recordings to visible dir
                    File passedDir = new File(hiddenPath);
                    // savedDir is the target, so it must be set before this task starts; every
                    // caller assigns or loads it beforehand.
                    File newDir = new File(savedDir);
                    try {
                        FileUtils.copyDirectory(passedDir,newDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return e.toString();//copy failed: keep the recordings where they are
                    }
                    //copy done

                    //now delete the recordings
                    File toCryptDir = new File(hiddenPath);
                    // Same cleanup as in moveToHidden: recording files are removed from the hidden
                    // folder, and the folder itself is deleted only if it is then empty.
                    if (toCryptDir.exists()) {
                        String[] filesToCrypt = toCryptDir.list();
                        for (int x = 0; x < filesToCrypt.length; x++) {
                            String cryptFile = filesToCrypt[x];
                            if (cryptFile.contains(".3gp") || cryptFile.contains(".mp4") || cryptFile.contains(".amr")){//take recording files only
                                //now delete the file.
                                File delFile = new File(hiddenPath + "/" + cryptFile);
                                delFile.delete();
                            }
                        }
                    }
                    //now delete the folder dir
                    toCryptDir.delete();

                } catch (Exception ex) {
                    return ex.toString();
                }

                return "";
            }

            // Same reporting as in moveToHidden, with an empty result giving the success message.
            protected void showTransferDone(String failure) {
                transferDialog.dismiss();
                Toast.makeText(getApplicationContext() ,resources.getString(failure.equals("") ? R.string.success_recs_transferred : R.string.recs_not_transferred),Toast.LENGTH_SHORT).show();
            }

        }.execute(new String[]{""});
    }

    /**
     * Returns the names of all entries, files and folders, directly inside passedDir. As a side
     * effect it creates the folder when it is missing, so callers can use it both to count entries
     * and to ensure the folder exists.
     */
    public ArrayList<String> listFileNames(String passedDir){//pass path to sdcard
        File homeDir;
        ArrayList<String> emptyArray = new ArrayList<String>();//need empty array, in case dir doesn't exist
        homeDir = new File(passedDir);
        if (!homeDir.exists()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                homeDir.mkdirs();
            }else {
                homeDir.mkdir();
            }
        }
        File[] files = homeDir.listFiles();
        // listFiles returns null when the path is not a readable directory, and the list then
        // stays empty.
        if (files != null){
            if (files.length == 0){
                return emptyArray;
            }
            for (int x = 0;x < files.length;x++){
                emptyArray.add(files[x].getName());
            }
        }
        return emptyArray;
    }
}
