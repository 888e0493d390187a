/*
 * Wraps one interstitial Ad. show displays nothing until load has marked the ad loaded.
 */
package com.misatro.photo.overlapping.helpers;

import android.app.Activity;

import ads.Ad;

/** The interstitial ad: loaded at start, shown after save and share once loaded. */
public class HelperTools {

	private final Ad interstitial = new Ad();

	public HelperTools(Activity activity) {
	}

	public void load() {
		interstitial.load();
	}

	public void show() {
		if (interstitial.isLoaded())
			interstitial.show();
	}
}
