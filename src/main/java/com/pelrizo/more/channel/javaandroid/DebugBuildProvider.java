/*
 * Exposes one boolean setting, debug.build, through a content provider backed by the default
 * shared preferences. insert stores it and mirrors it into SettingsReader as the string "true" or
 * "false", and query reads it back as a one-row cursor. onCreate must have set the preferences
 * before insert or query runs, and delete and update change nothing.
 */
package com.pelrizo.more.channel.javaandroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelrizo.more.util.android.SettingsReader;

public class DebugBuildProvider extends ContentProvider {

	/**
	 * Shared by all instances, and empty until attachInfo adds the authority.
	 */
	protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	// SharedPreferences instance
	private SharedPreferences preferences;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Do nothing.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Values without this key are ignored, and the call still returns null.
		if (values.containsKey("debug.build")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putBoolean("debug.build", values.getAsBoolean("debug.build"));

			// commit writes synchronously, so a query made right after sees the new value.
			editor.commit();

			SettingsReader.setValue("debug.build", values.getAsBoolean("debug.build").booleanValue() ? "true" : "false");
		}

		return null;
	}

	/**
	 * Accepts the provider's own URI, content://<authority>, with the authority the manifest gives
	 * it.
	 */
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		// Maps the bare authority to code 0, the only code insert and query accept; any other URI
		// matches NO_MATCH (-1) and is rejected.
		URI_MATCHER.addURI(info.authority, null, 0);
		super.attachInfo(context, info);
	}

	@Override
	public boolean onCreate() {
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (URI_MATCHER.match(uri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		MatrixCursor cursor = new MatrixCursor(new String[]{"debug.build"});

		// Reports "false" when nothing was ever inserted.
		cursor.addRow(new Object[] { preferences.getBoolean("debug.build", false) ? "true" : "false" });

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Do nothing.
		return 0;
	}

}
