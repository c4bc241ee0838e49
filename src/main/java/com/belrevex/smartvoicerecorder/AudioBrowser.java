/*
 * Lists audio from the device MediaStore in a tabbed list screen, on external or internal storage,
 * grouped by album, artist or track title, or found by a LIKE search on the external store. It
 * then narrows to matching tracks and passes the chosen file to RecordingsPlayer. The shared
 * cursor field and the static currentMode decide what a list click means. queryMedia and
 * searchMedia set a summary cursor and mode, the show methods swap in a track cursor and set
 * modeAlbumTracks, and openPlayer reads the file path from that cursor. Separately, it cycles
 * native, content and banner ad requests through a staged counter and shows an interstitial on
 * resume and on back.
 */
package com.belrevex.smartvoicerecorder;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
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

import java.util.List;

public class AudioBrowser extends ListActivity implements OnClickListener{
	
	/**
	 * The mode codes tell onListItemClick how to read the current cursor. currentMode is static,
	 * so every instance shares it and it lasts as long as the process. It keeps its last value
	 * whenever a query is skipped, for example when the card is unmounted.
	 */
	private static int modeInternalAlbum = 0,
						modeInternalArtist = 1,
						modeInternalTitle = 2,
						modeExternalAlbum = 3,
						modeExternalArtist = 4,
						modeExternalTitle = 5,
						modeAlbumTracks = 7,
						modeSearchTitle = 8,
						modeSearchAlbum = 9,
						modeSearchArtist = 10,
						currentMode = modeSearchAlbum;	
	/**
	 * Entry 0 is only a prompt that matches no branch in onItemSelected. Each search resets the
	 * spinner to it.
	 */
	private static final String [] searchOptions	= 	{"Search By:", "Track Title", "Album Title", "Artist Name"};
	private InterstitialAd interstitialAd;
	Cursor cursor;
	Button internalAlbumButton,externalAlbumButton,internalArtistButton,externalArtistButton,internalTitleButton,externalTitleButton;
	Spinner searchSpinner;
	EditText searchEditText;
	ListView listView;
	FrameLayout adPlaceholder;
	AdLoader adLoader;
	AdView adView;
	/**
	 * Counts ad fallback steps. Stages 0 and 2 try a content ad next, stages 1 and 3 try an app
	 * install ad, stage 4 falls back to a banner, and a banner failure at stage 5 resets to 0.
	 * Offline failures leave it unchanged.
	 */
	int adLoadStage;
	
	/**
	 * Media URIs give one row per track; the Albums and Artists URIs give one grouped row per
	 * album or artist on each volume.
	 */
	Uri 			internalMediaUri	  	= MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					internalAlbumsUri	  	= MediaStore.Audio.Albums.INTERNAL_CONTENT_URI,
					internalArtistsUri    	= MediaStore.Audio.Artists.INTERNAL_CONTENT_URI,
					
					externalMediaUri	  	= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					externalAlbumsUri	  	= MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					externalArtistsUri	  	= MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
	
	/**
	 * ColumnAdapter picks its row fields by the identity of these array objects, so the fields
	 * themselves must be passed, not copies. fileProjection carries the DATA, DISPLAY_NAME and
	 * DURATION columns that TrackAdapter and openPlayer read.
	 */
	String [] 		albumProjection 	  	= {MediaStore.Audio.Albums._ID,MediaStore.Audio.AlbumColumns.ALBUM,
												MediaStore.Audio.AlbumColumns.ARTIST},
					artistProjection	  	= {MediaStore.Audio.Artists._ID, MediaStore.Audio.ArtistColumns.ARTIST, 
												MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS},
					
					trackProjection 	  	= {MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE,
												MediaStore.Audio.Media.ARTIST},
												
					fileProjection  	  	= {MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID,
												MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DURATION};
												
	/**
	 * Select columns build the WHERE clause on the Media table, value columns are read from the
	 * clicked summary row, and sort columns set ORDER BY. Each pair names the same column, so a
	 * summary value is matched against the same field in the track table.
	 */
	String				albumSelectColumn		=	MediaStore.Audio.AlbumColumns.ALBUM,
						artistSelectColumn		=	MediaStore.Audio.ArtistColumns.ARTIST,
						titleSelectColumn		=	MediaStore.Audio.Media.TITLE,
						
						albumValueColumn		=	MediaStore.Audio.AlbumColumns.ALBUM,
						artistValueColumn		=	MediaStore.Audio.ArtistColumns.ARTIST,
						titleValueColumn		=	MediaStore.Audio.Media.TITLE,
						
						titleSortColumn			= 	MediaStore.Audio.Media.TITLE,
						artistSortColumn		= 	MediaStore.Audio.ArtistColumns.ARTIST,
						albumSortColumn			= 	MediaStore.Audio.AlbumColumns.ALBUM;
					
	/**
	 * Passed as toCheck to isResultEmpty, which looks only at array length. Each array holds one
	 * entry, so the check returns false for all of them.
	 */
	String []		albumColumns			=	{MediaStore.Audio.AlbumColumns.ALBUM},
					displayNameColumns		=	{MediaStore.Audio.Media.DISPLAY_NAME},
					artistColumns			=	{MediaStore.Audio.ArtistColumns.ARTIST},	
					titleColumns			=	{MediaStore.Audio.Media.TITLE};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tablayout);
		
		adLoadStage = 0;		// Used for loading NativeAds for the FIRST time
		adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);			
		// The ad chain starts with an app install ad at stage 0.
		loadNativeAds(true,false);
		 
		final TabHost tabHost = (TabHost) findViewById(R.id.tabhost);

		// A TabHost found by id needs setup() before any tab is added.
		tabHost.setup();	 

		TabSpec externalSpec = tabHost.newTabSpec("tag1");
		externalSpec.setContent(R.id.externalLL);
        externalSpec.setIndicator("External Storage",  getResources().getDrawable(android.R.drawable.stat_notify_sdcard));
        tabHost.addTab(externalSpec);
		
		TabSpec internalSpec = tabHost.newTabSpec("tag2");
        internalSpec.setContent(R.id.internalLL);
        internalSpec.setIndicator("Internal Storage",  getResources().getDrawable(android.R.drawable.star_on));
        tabHost.addTab(internalSpec);
        
        // Tab 0 is the external storage tab, which matches the external title list loaded at the
        // end of onCreate.
        tabHost.setCurrentTab(0);
       
        // Each tab switch resets the list to all track titles on that tab's volume, whatever mode
        // was active.
        tabHost.setOnTabChangedListener(new OnTabChangeListener(){
	        
        	@Override
			public void onTabChanged(String tabId) {

				if(tabHost.getCurrentTabTag()=="tag2") {
					queryMedia(false, internalMediaUri, trackProjection, titleSortColumn, titleColumns, modeInternalTitle);
				} else if(tabHost.getCurrentTabTag()=="tag1"){
					queryMedia(true, externalMediaUri, trackProjection, titleSortColumn, titleColumns, modeExternalTitle);
				}
						
			}
		}); 		 			
		
        searchSpinner        =  (Spinner)    findViewById(R.id.spinner);			
		// Uses searchOptions for both the closed spinner and its dropdown rows, with the same
		// entry layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_entry, searchOptions);
		adapter.setDropDownViewResource(R.layout.spinner_entry);			
		searchSpinner.setAdapter(adapter);
		
		searchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// Title and album searches both run against the external Media table, so an album
				// search yields one row per matching track. Only the artist search uses the
				// Artists table.
				if(searchSpinner.getSelectedItem() == "Track Title") {
					searchMedia(externalMediaUri, trackProjection, titleSortColumn, titleSelectColumn, titleColumns, modeSearchTitle);
					// A Spinner reports a selection only when it changes, so going back to the
					// prompt lets the same option start a new search later.
					searchSpinner.setSelection(0);
				} else if(searchSpinner.getSelectedItem() == "Album Title") {
					searchMedia(externalMediaUri, albumProjection, albumSortColumn, albumSelectColumn, albumColumns, modeSearchAlbum);
					searchSpinner.setSelection(0);
				} else if(searchSpinner.getSelectedItem() == "Artist Name") {
					searchMedia(externalArtistsUri, artistProjection, artistSortColumn, artistSelectColumn, artistColumns, modeSearchArtist);
					searchSpinner.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		internalAlbumButton  =  (Button) findViewById(R.id.internalAlbum); 
		externalAlbumButton  =  (Button) findViewById(R.id.externalAlbum);
		
		internalArtistButton =  (Button) findViewById(R.id.internalArtist);
		externalArtistButton =  (Button) findViewById(R.id.externalArtists);
		
		internalTitleButton  =  (Button) findViewById(R.id.internalTitle);
		externalTitleButton  =  (Button) findViewById(R.id.externalTitle);
		
		// searchMedia reads this field for the text of each search.
		searchEditText       =  (EditText)  findViewById(R.id.editText1);
		listView			 =  (ListView) findViewById(android.R.id.list);
		
    	// All six buttons go to onClick, which tells them apart by reference.
    	internalAlbumButton.setOnClickListener(this);
    	externalAlbumButton.setOnClickListener(this);
    	internalArtistButton.setOnClickListener(this);
    	externalArtistButton.setOnClickListener(this);
    	internalTitleButton.setOnClickListener(this);
    	externalTitleButton.setOnClickListener(this);
  
    	// The first list shown is external track titles, in modeExternalTitle. It is skipped with
    	// a toast if the card is not mounted.
    	queryMedia(true, externalMediaUri, trackProjection, titleSortColumn, titleColumns, modeExternalTitle);
    	
    	/* Creating Interstitial Ad */
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
    	
	}
	
	private void showInterstitialAd() {
		// Does nothing when the ad has not finished loading, so calling this early has no effect.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so whether the ad shows depends on isLoaded at
		// that moment.
		showInterstitialAd();
	}
	@Override
	protected void onListItemClick(ListView listView,View view,int position,long id) {
	
		if(currentMode == modeInternalAlbum) {
			showTracksByAlbumOrArtist(position, internalMediaUri, albumSortColumn, albumSelectColumn, albumValueColumn); 			
		} else if(currentMode == modeInternalArtist) {
			showTracksByAlbumOrArtist(position, internalMediaUri, artistSortColumn, artistSelectColumn, artistValueColumn);
		} else if(currentMode == modeInternalTitle) {
			showTracksByAlbumOrArtist(position, internalMediaUri, titleSortColumn, titleSelectColumn, titleValueColumn);
		} else if(currentMode == modeExternalAlbum) {
			showTracksByAlbumOrArtist(position, externalMediaUri, albumSortColumn, albumSelectColumn, albumValueColumn);
		} else if(currentMode == modeExternalArtist) {
			showTracksByAlbumOrArtist(position, externalMediaUri, artistSortColumn, artistSelectColumn, artistValueColumn);
		} else if(currentMode == modeExternalTitle) {
			showTracksByAlbumOrArtist(position, externalMediaUri, titleSortColumn, titleSelectColumn, titleValueColumn);
		} else if(currentMode == modeSearchTitle) {
			showTracksByColumn(position, externalMediaUri, titleSelectColumn, titleValueColumn, titleSortColumn);
		} else if(currentMode == modeSearchAlbum) {
			showTracksByColumn(position, externalMediaUri, albumSelectColumn, albumValueColumn, albumSortColumn);
		} else if(currentMode == modeSearchArtist) {
			// artistSelectColumn and artistValueColumn name the same column, so this reads the
			// artist from the clicked row.
			showTracksByColumn(position, externalMediaUri, artistSelectColumn, artistSelectColumn, artistSortColumn);
		} else  if(currentMode == modeAlbumTracks) {
			openPlayer(position);			
		}
		
	}
	
	/**
	 * Returns the cursor field, which is still the previous cursor when no query runs. No caller
	 * shown uses the return value. Only the external flag triggers the mount check; internal
	 * queries skip it.
	 */
	private Cursor queryMedia(boolean external, Uri writeUri, String [] projection, String sortOrder, String [] toCheck, int mode) { 
		String state = Environment.getExternalStorageState();

		if(external && !state.equals( Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getBaseContext(), "Memory Card Unmounted or Unavailable", Toast.LENGTH_SHORT).show();
		} else {
			if(!isResultEmpty(toCheck)) {						
				// managedQuery ties the cursor to the activity lifecycle, so it is not closed here
				// when the field is replaced later.
				cursor = managedQuery(writeUri, projection, null, null, sortOrder);
				if(cursor.getCount() == 0) Toast.makeText(getBaseContext(), "No Track Exists", Toast.LENGTH_SHORT).show();
				// The projection array is passed so ColumnAdapter can choose which columns to show
				// in each row.
				setListAdapter(new ColumnAdapter(this, cursor,projection));
				// The mode changes only after a query has run, so a skipped query leaves both the
				// old list and its click behaviour in place.
				currentMode = mode;
			} 	
		}
		return cursor;
	}
	
	/**
	 * The cursor must still be the summary cursor that the list shows, so position matches a row
	 * in it. On success both the cursor field and the mode switch to the track listing.
	 */
	private void showTracksByAlbumOrArtist(int position, Uri writeUri, String sortOrder, String selectColumn, String valueColumn) {

			if(!isResultEmpty(displayNameColumns)) {
				// moveToPosition returns false for a position outside the cursor, and then nothing
				// changes.
				if(cursor.moveToPosition(position)) {  //put the cursor on the clicked item
					String selectAlbum = selectColumn+"=?";
					// Example: clicking an album row named "Live" gives the selection "album=?"
					// with argument "Live", which matches only exact equality.
					String [] selectArgs = new String [] {cursor.getString(cursor.getColumnIndex(valueColumn))};
					cursor = managedQuery(writeUri, fileProjection, selectAlbum,selectArgs,sortOrder); //this changes the cursor with new content
					setListAdapter(new TrackAdapter(this, cursor));  //this sets the adapter for the list
					currentMode = modeAlbumTracks;
				}
			} 			
		
	}
	
	/**
	 * Works like showTracksByAlbumOrArtist but without the isResultEmpty gate, and with the sort
	 * column as the last parameter.
	 */
	private void showTracksByColumn(int position, Uri writeUri, String selectColumn, String valueColumn, String sortOrder) {
		
			if(cursor.moveToPosition(position)) {  //put the cursor on the clicked item
				String selectAlbum = selectColumn+"=?";
				String [] selectArgs = new String [] {cursor.getString(cursor.getColumnIndex(valueColumn))};
				cursor = managedQuery(writeUri, fileProjection, selectAlbum,selectArgs,sortOrder); //this changes the cursor with new content
					
				setListAdapter(new TrackAdapter(this, cursor));  //this sets the adapter for the list
				currentMode = modeAlbumTracks;
			}
	}
	
	/**
	 * Expects a track cursor built with fileProjection, because it reads the DATA and DISPLAY_NAME
	 * columns by name.
	 */
	private void openPlayer(int position) {
		
		if(cursor.moveToPosition(position)) {  //put the cursor on the clicked items
			int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			String recordingFile = cursor.getString(columnIndex);
			String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			
			cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			
			// A track with an empty path does not open the player.
			if(!recordingFile.equals("")) {
				Intent playerIntent = new Intent(this, RecordingsPlayer.class);
				playerIntent.putExtra("filePath", recordingFile);
				playerIntent.putExtra("file", fileName);
				playerIntent.putExtra("fromTracks", "");			
				startActivity(playerIntent);
				// Finishing removes this browser from the back stack once the player starts.
				finish();
			}
		}
	}
	
	/**
	 * Shows the "No Track Exists" toast and returns true only for a zero-length array. It never
	 * queries the provider.
	 */
	private boolean isResultEmpty(String [] toCheckColumn) {
		
		
		if(toCheckColumn.length == 0  ) {
			Toast.makeText(getBaseContext(), "No Track Exists", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}
		
		
	}
	/**
	 * Filters the table at writeUri with a LIKE on column. It changes the list only when at least
	 * one row matches, and it always requires the external card to be mounted, even for artist
	 * searches.
	 */
	private void searchMedia(Uri writeUri, String [] projection, String sortOrder, String column, String [] toCheck, int mode) {
		String state = Environment.getExternalStorageState();
		
		String query=	searchEditText.getText().toString();
		// Wraps the text in SQL wildcards, so "rain" becomes "%rain%" and matches a title like
		// "Brain Song".
		String [] selectArgs	=	{"%".concat(query.concat("%"))};
		
		if(!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getBaseContext(), "Memory Card Unmounted or Unavailable", Toast.LENGTH_SHORT).show();
		} else {
			// An empty search box does nothing and shows no message.
			if(!isResultEmpty(toCheck) && !query.equals("")) {
				
				// The selection becomes, for example, "title like?", with the pattern bound as its
				// argument. A null sort order leaves row order to the provider.
				Cursor results = managedQuery(writeUri, projection, column+" like?", selectArgs,null);
				if(results.getCount() == 0) {
					Toast.makeText(getBaseContext(), "No results for " +query, Toast.LENGTH_SHORT).show();
					// On no match, this returns before touching the cursor field, so the old list
					// and mode stay active.
					return;
				} else {
					cursor = results;	// the shown list keeps its cursor until a search finds something
					try {
						Toast.makeText(getBaseContext(), "Showing results for " +query, Toast.LENGTH_SHORT).show();
						setListAdapter(new ColumnAdapter(this, cursor,projection));
						currentMode = mode;
					} catch(Exception e) {
						Toast.makeText(getBaseContext(), "Couldn't find track", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == internalAlbumButton) {
				
			queryMedia(false, internalAlbumsUri, albumProjection, albumSortColumn, albumColumns, modeInternalAlbum);
					
		} else if(v == externalAlbumButton) {
			
			queryMedia(true, externalAlbumsUri, albumProjection, albumSortColumn, albumColumns, modeExternalAlbum);
				
		} else if(v == internalArtistButton) {
			
			queryMedia(false, internalArtistsUri, artistProjection, artistSortColumn, artistColumns, modeInternalArtist);
				
		} else if(v == externalArtistButton) {
			
			queryMedia(true, externalArtistsUri, artistProjection, artistSortColumn, artistColumns, modeExternalArtist);
				
		} else  if(v == internalTitleButton) {
			
			queryMedia(false, internalMediaUri, trackProjection,  titleSortColumn, titleColumns, modeInternalTitle);
				
		} else if(v == externalTitleButton) {
			
			queryMedia(true, externalMediaUri, trackProjection, titleSortColumn, titleColumns, modeExternalTitle);
				
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)	{
			// Shows the interstitial if it has loaded, then finishes before the superclass also
			// handles the key. The method returns the superclass result.
			showInterstitialAd();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Binds track cursors from fileProjection queries, with display name on the first line and
	 * formatted duration on the second.
	 */
	class TrackAdapter extends CursorAdapter{
		
		private final LayoutInflater inflater;
		public TrackAdapter(Context context, Cursor c) {
			super(context, c);
			
			inflater=LayoutInflater.from(context);
		}

		@Override
		public void bindView(View row, Context context, Cursor c) {
			TextView title=(TextView)row.findViewById(R.id.text1);
			TextView duration = (TextView)row.findViewById(R.id.text2);
			title.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
			long millisec = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
			
			// Example: 3,725,000 ms gives 1 hour. The remainder 125,000 gives 2 minutes and 5
			// seconds, so the text is "1hr :2 min :05 sec". Under an hour the hour part is left
			// out.
			int hours   = (int) (millisec / 3600000), 
		        minutes = (int) ((millisec % 3600000) / 60000),
		        seconds = (int) ((millisec % 3600000) % 60000 / 1000); 
			
			// Only seconds get zero-padding; minutes are shown as they are.
			duration.setText(((hours > 0) ? hours+"hr :" : "") + minutes+" min :" + ((seconds < 10 ) ? "0" + seconds : ""+ seconds) + " sec" );
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {

			// Passing the parent with false gives the row its layout params without attaching it,
			// so the ListView can add it.
			return(inflater.inflate(R.layout.trackrow, parent, false));
		}
		
	}
	
	/**
	 * Binds summary rows. The projection passed in decides the fields: title and artist for
	 * tracks, album and artist for albums, artist and track count for artists.
	 */
	class ColumnAdapter extends CursorAdapter{
		
		private final LayoutInflater inflater;
		String [] columns;
		
		public ColumnAdapter(Context context, Cursor cursor, String [] array) {
			super(context, cursor);
		
			inflater=LayoutInflater.from(context);
			columns = array;
		}

		@Override
		public void bindView(View row, Context context, Cursor c) {
			TextView text1 = (TextView)row.findViewById(R.id.text1);
			TextView text2 = (TextView)row.findViewById(R.id.text2);
			// This is a reference comparison, so only the projection fields of this activity
			// match. Any other array leaves both TextViews as inflated.
			if(columns == trackProjection) {
				text1.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
				text2.setText(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			} else if(columns == albumProjection) {
				text1.setText(c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM)));
				text2.setText(c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST)));
			} else if(columns == artistProjection) {
				text1.setText(c.getString(c.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST)));
				text2.setText("No of Tracks: " +c.getString(c.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS)));
			}

		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {

			return(inflater.inflate(R.layout.listrow, parent, false));
		}
		
	}
	
	/**
	 * Registers each asset view with the app install ad view, fills them from the ad, and hides
	 * optional assets without removing their space.
	 */
	private void populateAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView view) {
        view.setHeadlineView(view.findViewById(R.id.appinstall_headline));
        view.setBodyView(view.findViewById(R.id.appinstall_body));
        view.setCallToActionView(view.findViewById(R.id.appinstall_call_to_action));
        view.setIconView(view.findViewById(R.id.appinstall_app_icon));
        view.setPriceView(view.findViewById(R.id.appinstall_price));
        view.setStarRatingView(view.findViewById(R.id.appinstall_stars));
        view.setStoreView(view.findViewById(R.id.appinstall_store));
    
        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) view.getBodyView()).setText(ad.getBody());
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) view.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
    
        // INVISIBLE keeps the layout stable when the ad has no price, store or rating.
        if (ad.getPrice() == null) {
            view.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            view.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) view.getPriceView()).setText(ad.getPrice());
        }
    
        if (ad.getStore() == null) {
            view.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            view.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) view.getStoreView()).setText(ad.getStore());
        }
    
        if (ad.getStarRating() == null) {
            view.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) view.getStarRatingView())
                    .setRating(ad.getStarRating().floatValue());
            view.getStarRatingView().setVisibility(View.VISIBLE);
        }
    
        // Attaches the ad to the view after every asset view is registered and filled.
        view.setNativeAd(ad);
	}
	
	/**
	 * Same pattern for content ads: register the asset views, fill them, and show the image and
	 * logo only when the ad provides them.
	 */
	private void populateContentAd(NativeContentAd ad, NativeContentAdView view) {
		
		view.setHeadlineView(view.findViewById(R.id.contentad_headline));
		view.setImageView(view.findViewById(R.id.contentad_image));
		view.setBodyView(view.findViewById(R.id.contentad_body));
		view.setCallToActionView(view.findViewById(R.id.contentad_call_to_action));
		view.setLogoView(view.findViewById(R.id.contentad_logo));
		view.setAdvertiserView(view.findViewById(R.id.contentad_advertiser));
    
		((TextView) view.getHeadlineView()).setText(ad.getHeadline());
		((TextView) view.getBodyView()).setText(ad.getBody());
		((TextView) view.getCallToActionView()).setText(ad.getCallToAction());
		((TextView) view.getAdvertiserView()).setText(ad.getAdvertiser());

		 List<NativeAd.Image> images = ad.getImages();
			 
		// Only the first image is shown; with no images the image view keeps whatever it held
		// before.
		if (images.size() > 0) {
			((ImageView) view.getImageView()).setImageDrawable(images.get(0).getDrawable());
		} 
    		
    	NativeAd.Image logoImage = ad.getLogo();
	
    	if (logoImage == null) {
    		view.getLogoView().setVisibility(View.INVISIBLE);
    	} else {
    		((ImageView) view.getLogoView()).setImageDrawable(logoImage.getDrawable());
    		view.getLogoView().setVisibility(View.VISIBLE);
    	}
    
    	view.setNativeAd(ad);
	}
	
	/**
	 * Builds a new AdLoader for each attempt, asking only for the formats flagged. The shared
	 * listener then drives the fallback through adLoadStage and replaces the adLoader field.
	 */
	private void loadNativeAds(boolean loadAppInstall, boolean loadContent) {
		
		AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");
		
		if (loadAppInstall) {
			builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
								
						NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);
				
						populateAppInstallAd(appInstallAd, adView);
						// Clearing the placeholder first keeps only one ad in it at a time.
						adPlaceholder.removeAllViews();
						adPlaceholder.addView(adView);
					}
				 });
		}
		
		if (loadContent) {
			builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
						@Override
						public void onContentAdLoaded(NativeContentAd contentAd) {
						 
						 // Looks up the same placeholder view that adPlaceholder already holds.
						 FrameLayout frameLayout =
								 (FrameLayout) findViewById(R.id.fl_adplaceholder);
						 NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
						 populateContentAd(contentAd, adView);
						 frameLayout.removeAllViews();
						 frameLayout.addView(adView);
						}
					});
		} 
		adLoader = builder.withAdListener(
				new AdListener() {
					@Override
					public void onAdLoaded() { 
						super.onAdLoaded();
						// Shows the placeholder again after a failure had hidden it.
						adPlaceholder.setVisibility(View.VISIBLE);
					}
					@Override
				    public void onAdClosed() {
				      super.onAdClosed();       
				      // Once an ad closes, the same loader requests a fresh ad with the formats it
				      // was built for.
				      adLoader.loadAd(new AdRequest.Builder().build());
				    }

					@Override
					public void onAdFailedToLoad(int errorCode) {
						
						// Hides the empty placeholder while the next attempt runs.
						adPlaceholder.setVisibility(View.GONE);
						// Because the stage is not advanced here, the chain continues from the
						// same stage once a later attempt fails while online.
						if(!isNetworkAvailable()) {		// still retrying for NativeAd AppInstallAd, a minute later while offline
							adPlaceholder.postDelayed(new Runnable() {
								public void run() {
									loadNativeAds(true, false);
								}
							}, 60000);
							return;
						}
						// Example: failures at stages 0, 1, 2 and 3 alternate content, app
						// install, content and app install requests, and leave the stage at 4. A
						// fifth failure goes to the banner.
						if (adLoadStage == 0 || adLoadStage == 2) {		// app install ad failed: try a content ad
							loadNativeAds(false, true);
							adLoadStage ++;
						} else if (adLoadStage == 1 || adLoadStage == 3){
							loadNativeAds(true, false);	
							adLoadStage++;
						} else if (adLoadStage == 4) {	// This is the last stage of loading NativeAd, so stage gets reset later
							loadBannerAd();			
						}
						
					}
				}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}
	
	
	/**
	 * The banner is inflated and requested at once, but it reaches the placeholder only through
	 * onAdLoaded. Its failures keep adLoadStage moving past 4.
	 */
	private void loadBannerAd() {
		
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
				
				// Example: the first banner failure at stage 4 retries the banner and moves to
				// stage 5. A second failure resets to 0 and restarts the chain with an app install
				// ad.
				if(adLoadStage == 5) {		// we are now in last stage of all types of AD so we should reset the stage before RETURNING
					adLoadStage = 0;
					loadNativeAds(true,false);	
					return;
				}

				adView.loadAd(new AdRequest.Builder().build());
				adLoadStage++;
			}

			@Override
			public void onAdLoaded() {		
									
				super.onAdLoaded();
										
				// Swaps whatever native ad the placeholder holds for the banner and makes the
				// placeholder visible.
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
				frameLayout.removeAllViews();
				frameLayout.addView(adView);
				frameLayout.setVisibility(View.VISIBLE); 
			}
		});
	}
	
    /**
     * Returns true when the active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAvailable = true;
        }
        return isAvailable;
    }
}
