/*
 * Builds the banner Ad once, at construction, and exposes it through a public field.
 */
package com.misatro.photo.overlapping.helpers;

import android.app.Activity;

import ads.Ad;

/** Holds the banner ad, whose lifecycle MainActivity hands on. */
public class PresenterHolder {

	public Ad presenter;

	public PresenterHolder(Activity activity) {
		presenter = new Ad();
	}
}
