/*
 * The simplest overlay: a fixed bitmap given at construction, with its placement fields starting
 * at 0.
 */
package com.misatro.photo.overlapping.overlay;

import android.graphics.Bitmap;

public class OverlayItem extends OverlayBase {

	private final Bitmap bitmap;

	public OverlayItem(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}
}
