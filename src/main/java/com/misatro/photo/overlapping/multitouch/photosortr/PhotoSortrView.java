/*
 * Draws the overlay list from first to last, so later entries sit on top, and edits one overlay
 * per gesture. A touch-down picks the topmost overlay under the finger. Single-finger moves shift
 * it by the travel since the previous event. Once a second finger lands, moves set its scale and
 * angle relative to the two fingers' distance and direction at that moment. The list starts as
 * MainActivity.overlays, so the objects changed here are the ones MainActivity holds.
 */
package com.misatro.photo.overlapping.multitouch.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.misatro.photo.overlapping.MainActivity;
import com.misatro.photo.overlapping.overlay.OverlayBase;

import java.util.ArrayList;

/** The canvas: one finger drags the topmost overlay under it, a second scales and turns it. */
public class PhotoSortrView extends View {

	private ArrayList<OverlayBase> overlays = MainActivity.overlays;
	private OverlayBase touched;
	private float lastX, lastY, startDistance, startAngle, startScale, startTurn;

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Places each overlay not yet placed at the centre, fitted inside the view. */
	public void loadOverlays(Context context, ArrayList<OverlayBase> overlays) {
		this.overlays = overlays;
		for (OverlayBase overlay : overlays) {
			// Scale 0 marks an overlay never placed, so a reload keeps earlier positions. Before
			// layout getWidth is 0, so the scale stays 0 and the overlay stays unplaced.
			if (overlay.scale == 0) {
				overlay.centerX = getWidth() / 2f;
				overlay.centerY = getHeight() / 2f;
				// For example, a 960x480 bitmap in a 480x800 view gets min(1, 0.5, 1.67) = 0.5.
				// The cap of 1 means small bitmaps are never enlarged.
				overlay.scale = Math.min(1f, Math.min((float) getWidth() / overlay.getBitmap().getWidth(),
						(float) getHeight() / overlay.getBitmap().getHeight()));
			}
		}
	}

	/** Brings the bottom overlay to the top. */
	public void onCenterKeyPressed() {
		if (!overlays.isEmpty())
			overlays.add(overlays.remove(0));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (OverlayBase overlay : overlays)
			overlay.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = null;
			// Scanning from the end tests the overlay drawn on top first, so it wins over the ones
			// it covers.
			for (int i = overlays.size() - 1; i >= 0 && touched == null; i--)
				if (overlays.get(i).contains(event.getX(), event.getY()))
					touched = overlays.get(i);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger records start values; a third finger changes nothing.
			if (touched != null && event.getPointerCount() == 2) {
				startDistance = distance(event);
				startAngle = angle(event);
				startScale = touched.scale;
				startTurn = touched.angle;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched == null)
				break;
			if (event.getPointerCount() > 1) {
				// Scale and angle are computed from the start values, not added up. Fingers moving
				// from 20 px to 40 px apart double the start scale; a pair turned from 0 to 90
				// degrees adds 90.
				touched.scale = startScale * distance(event) / startDistance;
				touched.angle = startTurn + angle(event) - startAngle;
			} else {
				// lastX and lastY are updated after every event, including the down, so the first
				// move is measured from the touch-down point.
				touched.centerX += event.getX() - lastX;
				touched.centerY += event.getY() - lastY;
			}
			invalidate();
			break;
		// This also covers ACTION_POINTER_UP and cancel. After a second finger lifts, the finger
		// that remains moves nothing until a new touch-down.
		default: // a lifted finger ends the gesture
			touched = null;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		// The direction is from pointer 0 to pointer 1, in -180..180 degrees. Screen y grows
		// downward, so positive values turn clockwise, the same way Canvas.rotate does.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
