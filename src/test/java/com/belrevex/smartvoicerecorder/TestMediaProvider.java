/*
 * Gives the tests a music library under the "media" authority, held in an in-memory SQLite
 * database made in onCreate. The database has one table of tracks and two views that group it by
 * album and by artist. query and insert pick the table or view by the URI's last path segment, so
 * URIs ending in "media", "albums" or "artists" reach the matching one. addTrack lets tests add
 * rows directly. delete and update change nothing and return 0, and getType returns null.
 */
package com.belrevex.smartvoicerecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

// Stands for the device's music library (the "media" authority), which Robolectric lacks:
// tracks in a table, albums and artists as views of it
public class TestMediaProvider extends ContentProvider {

	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, which is gone with the provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
				+ " _data TEXT, _display_name TEXT, duration INTEGER, date_added INTEGER)");
		// One row per album, using the smallest track id; with min() SQLite takes artist from that
		// row, so the two Weather tracks, ids 1 and 2, give one row with _id 1.
		db.execSQL("CREATE VIEW albums AS SELECT min(_id) AS _id, album, artist FROM media GROUP BY album");
		// number_of_tracks counts the rows per artist, so an artist on two tracks shows 2.
		db.execSQL("CREATE VIEW artists AS SELECT min(_id) AS _id, artist, count(*) AS number_of_tracks"
				+ " FROM media GROUP BY artist");
		return true;
	}

	void addTrack(String title, String artist, String album, String path) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		values.put("_data", path);
		// The display name is the text after the last '/'; a path with no '/' gives -1 + 1 = 0, so
		// the whole path is used.
		values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
		// Every added track gets the same duration, and date_added is left null.
		values.put("duration", 185000);
		db.insert("media", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping or having clause is applied; the projection, selection and sort are passed
		// through unchanged.
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Returns the URI with the new row id appended; if the insert fails, db.insert returns -1
		// and that is appended instead.
		return Uri.withAppendedPath(uri, "" + db.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
