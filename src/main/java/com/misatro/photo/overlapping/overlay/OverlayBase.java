/*
 * draw and contains apply the same transform: scale, then turn, then move to the centre. A touch
 * therefore hits exactly what is painted.
 */
package com.misatro.photo.overlapping.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A bitmap centred at (centerX, centerY), turned by angle degrees; scale 0: not placed yet. */
public abstract class OverlayBase {

	public float centerX, centerY, scale, angle;

	public abstract Bitmap getBitmap();

	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		canvas.save();
		// Canvas applies the last call first, so the bitmap, centred on the origin, is scaled,
		// then turned about its centre, then moved. save and restore keep this transform from
		// reaching the next overlay.
		canvas.translate(centerX, centerY);
		canvas.rotate(angle);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
		canvas.restore();
	}

	/** Whether the canvas point (x, y) falls on the turned and scaled bitmap. */
	public boolean contains(float x, float y) {
		// The point is undone back into unscaled bitmap coordinates. At scale 2 and angle 0, a
		// 100x50 bitmap is hit within 100 px of its centre horizontally. At scale 0 the division
		// gives infinity or NaN, so an unplaced overlay is never hit.
		double a = Math.toRadians(-angle), dx = x - centerX, dy = y - centerY;
		double ownX = (dx * Math.cos(a) - dy * Math.sin(a)) / scale;
		double ownY = (dx * Math.sin(a) + dy * Math.cos(a)) / scale;
		return Math.abs(ownX) <= getBitmap().getWidth() / 2f && Math.abs(ownY) <= getBitmap().getHeight() / 2f;
	}
}
