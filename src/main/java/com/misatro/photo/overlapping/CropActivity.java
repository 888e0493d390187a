/*
 * Cuts a rectangle out of a picture file and adds the cut-out as an overlay. onCreate decodes the
 * path in the "ImageUri" extra and shows it in FrameView with the frame covering the whole
 * picture. FrameView's touch handling narrows the frame. The crop button copies the framed pixels,
 * passes them to MainActivity.addOverlay and finishes. The frame is kept in picture pixels and is
 * mapped to view pixels only for drawing.
 */
package com.misatro.photo.overlapping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CropActivity extends Activity implements View.OnClickListener {

	private FrameView frameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);
		frameView = findViewById(R.id.frame);
		frameView.picture = BitmapFactory.decodeFile(getIntent().getStringExtra("ImageUri"));
		frameView.setImageBitmap(frameView.picture);
		// Because the frame starts as the full picture, a crop with no real drag keeps the whole
		// image, as the camera test expects for 200x100.
		frameView.frame.set(0, 0, frameView.picture.getWidth(), frameView.picture.getHeight());
		findViewById(R.id.crop).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Rect frame = frameView.frame;
		MainActivity.addOverlay(Bitmap.createBitmap(frameView.picture, frame.left, frame.top, frame.width(),
				frame.height()));
		finish();
	}

	/** Shows the picture under the crop frame; a drag draws the frame from where the finger went down. */
	public static class FrameView extends ImageView {

		Bitmap picture;
		/** In the full-size picture's pixels; the whole picture until a drag. */
		final Rect frame = new Rect();
		private final Paint paint = new Paint();
		private int startX, startY;

		public FrameView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.YELLOW);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			RectF shown = new RectF(frame);
			// The image matrix holds the fit-to-view scale and offset, so the outline lands on the
			// shown picture.
			getImageMatrix().mapRect(shown);
			canvas.drawRect(shown, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			Matrix unfit = new Matrix();
			// The inverse matrix takes the touch back to picture pixels. For example, a picture
			// shown at half size with no offset turns a touch at (50, 40) into (100, 80).
			getImageMatrix().invert(unfit);
			float[] point = { event.getX(), event.getY() };
			unfit.mapPoints(point);
			// Clamping to 0..width is allowed because Rect's right edge is exclusive. A drag that
			// leaves the picture therefore stops at its border, and the frame stays valid for
			// createBitmap.
			int x = Math.max(0, Math.min(picture.getWidth(), Math.round(point[0])));
			int y = Math.max(0, Math.min(picture.getHeight(), Math.round(point[1])));
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = x;
				startY = y;
			} else {
				Rect dragged = new Rect(startX, startY, x, y);
				// sort swaps the edges, so a drag up or to the left still gives a proper
				// rectangle. A drag with no width or height, such as a tap, keeps the previous
				// frame.
				dragged.sort();
				if (!dragged.isEmpty())
					frame.set(dragged);
				invalidate();
			}
			return true;
		}
	}
}
