/*
 * A content provider whose only working operation is openFile. Any URI opens Image_1.jpg in the
 * app's internal files folder in the mode the caller asks for, so another app can write a camera
 * picture there through this authority. Query, insert, update and delete do nothing and return
 * null or 0.
 */
package com.misatro.photo.overlapping;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Serves MainActivity's imageFile when storage is not mounted, so a camera app can write to it. */
public class InternalStorageContentProvider extends ContentProvider {

	/**
	 * The camera test compares the camera intent's EXTRA_OUTPUT with this value.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.misatro.photo.overlapping/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// parseMode turns strings such as "w" or "r" into open flags; write mode creates the file.
		// Opening for read before anything has been written throws FileNotFoundException.
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "Image_1.jpg"),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
