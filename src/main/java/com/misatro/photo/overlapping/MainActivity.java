/*
 * Drives a photo-collage screen where six buttons open a background gallery, a sticker gallery, a
 * photo picker, a text editor, save and share. Photos, stickers and rendered text become bitmaps,
 * which addOverlay appends to the static overlays list and hands to the PhotoSortrView.
 * Backgrounds are set directly on the canvas layout instead. imageFile is shared state: it
 * receives camera and gallery images before cropping, and it also stages the JPEG written by save,
 * which is then copied to a numbered file kept in savedFile for sharing. onCreate must run first,
 * since it sets the static view and instance that addOverlay uses.
 */
package com.misatro.photo.overlapping;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.mytextmodumelib.TextDialog;
import com.misatro.photo.overlapping.helpers.HelpDialog;
import com.misatro.photo.overlapping.helpers.HelperTools;
import com.misatro.photo.overlapping.helpers.PresenterHolder;
import com.misatro.photo.overlapping.helpers.ShareDialog;
import com.misatro.photo.overlapping.multitouch.photosortr.PhotoSortrView;
import com.misatro.photo.overlapping.overlay.OverlayBase;
import com.misatro.photo.overlapping.overlay.OverlayItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private PresenterHolder presenterHolder;

	private HelperTools helperTools;
	private Gallery bgGallery;
	private Gallery stickerGallery;
	private RelativeLayout canvasLayout;

	/**
	 * Static so that the static addOverlay can reach the view; it is assigned in onCreate and
	 * stays null until then.
	 */
	static PhotoSortrView photoSorterView;
	private Dialog pickerDialog;
	/**
	 * Output target handed to the camera app: a file Uri for imageFile when external storage is
	 * mounted, otherwise the content provider's Uri.
	 */
	private Uri cameraUri;
	
	/**
	 * Every overlay added so far, in insertion order; the whole list is passed to the view again
	 * on each add, and being static it is shared by all instances of this activity.
	 */
	public static ArrayList<OverlayBase> overlays = new ArrayList<OverlayBase>();
	
	/* Background Images */
	private Integer[] bgResources = { R.drawable.bg_1, R.drawable.bg_2,
			R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6,
			R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9,
			R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12,
			R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15,
			R.drawable.bg_16, R.drawable.bg_17, R.drawable.bg_18,
			R.drawable.bg_19, R.drawable.bg_20, R.drawable.bg_21,
			R.drawable.bg_22, R.drawable.bg_23, R.drawable.bg_24,
			R.drawable.bg_25, R.drawable.bg_26, R.drawable.bg_27,
			R.drawable.bg_28, R.drawable.bg_29, R.drawable.bg_30,
			R.drawable.bg_31, R.drawable.bg_32, R.drawable.bg_33 };

	/* Stickers */
	private int[] stickerResources = { R.drawable.sticker_1, R.drawable.sticker_2,
			R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5,
			R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8,
			R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11,
			R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14,
			R.drawable.sticker_15, R.drawable.sticker_16, R.drawable.sticker_17,
			R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20,
			R.drawable.sticker_21, R.drawable.sticker_22, R.drawable.sticker_23,
			R.drawable.sticker_24, R.drawable.sticker_25, R.drawable.sticker_26,
			R.drawable.sticker_27, R.drawable.sticker_28, R.drawable.sticker_29,
			R.drawable.sticker_30, };
	/**
	 * Assigned only by the save button; share shows a toast instead of the dialog while it is
	 * null.
	 */
	public File savedFile = null;
	/**
	 * Staging file in the app folder's temp directory, or in the private files dir when storage is
	 * not mounted; each camera shot, gallery pick and save overwrites it.
	 */
	public File imageFile;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/* Gallery in use: 1 = backgrounds, 2 = stickers */
	private int mode = 0;
	/**
	 * Holds the most recent text returned by the text editor; it is replaced on every text result.
	 */
	private String overlayText = null;

	/**
	 * Set at the end of onCreate and passed by addOverlay as the context for loadOverlays.
	 */
	private static MainActivity instance;

	/**
	 * Number of times the help dialog has been shown, read from and written back to the "Help1"
	 * preference.
	 */
	private int helpCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		presenterHolder = new PresenterHolder(this);
		helperTools = new HelperTools(this);

		helperTools.load();

		/* HELP DIALOG CODE */
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
		// The dialog appears on the first two launches: stored counts 0 and 1 show it and store 1
		// and 2, after which 2 < 2 fails and it stays hidden.
		helpCount = prefs.getInt("Help1", 0);
		if (helpCount < 2) {
			HelpDialog mainDialog = new HelpDialog(this);
			mainDialog.setCancelable(true);
			mainDialog.show();
			prefsEditor.putInt("Help1", ++helpCount);
			prefsEditor.commit();
		}

		/* END HELP DIALOG CODE */

		findViewById(R.id.btn_backgound).setOnClickListener(this);
		findViewById(R.id.btn_addPhoto).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		canvasLayout = findViewById(R.id.mLayout);

		bgGallery = findViewById(R.id.bgGallery);
		bgGallery.setAdapter(new BackgroundAdapter(this));
		bgGallery.setOnItemClickListener(this);

		stickerGallery = findViewById(R.id.stickerGallery);
		stickerGallery.setAdapter(new StickerAdapter(this));
		stickerGallery.setOnItemClickListener(this);
		
		photoSorterView = findViewById(R.id.photoSorter);
		
		photoSorterView.setVisibility(View.VISIBLE);
		
		
		/* Create Folder for Saving Image */
		String sdcardPath = Environment.getExternalStorageDirectory()
				.toString();
		File f = new File(sdcardPath + "/" + getString(R.string.app_name)
				+ "/temp");
		f.mkdirs();
		// When external storage is not mounted the image path falls back to internal storage, so
		// imageFile is always assigned before any button can use it.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			imageFile = new File(sdcardPath + "/" + getString(R.string.app_name)
					+ "/temp/", "Image_1" + ".jpg");
		} else {
			imageFile = new File(getFilesDir(), "Image_1" + ".jpg");
		}
		
		instance = this;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// This id exists only inside the picker dialog built under btn_addPhoto, so pickerDialog
		// is already set when this case runs.
		case R.id.fromcamera: {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					cameraUri = null;
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state))
						cameraUri = Uri.fromFile(imageFile);
					else
						cameraUri = InternalStorageContentProvider.CONTENT_URI;

					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					intent.putExtra("return-data", true);
					// Request code 3 marks a camera result in onActivityResult; if no camera app
					// exists the exception is swallowed and the dialog still closes.
					startActivityForResult(intent, 3);
				} catch (ActivityNotFoundException e) {

				}
			
			pickerDialog.dismiss();
			break;
		}
		case R.id.fromgallery:
			pickerDialog.dismiss();
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, 2);
			break;

		// Each tab first resets all four tab buttons and hides both galleries, then highlights
		// itself; mode tells onItemClick which array a gallery position indexes.
		case R.id.btn_backgound:
			resetTabButtons();
			findViewById(R.id.btn_backgound).setBackgroundResource(R.drawable.bg_hover_btn);
			findViewById(R.id.bgGallery).setVisibility(View.VISIBLE);
			mode = 1;
			break;

		case R.id.btn_addPhoto:
			resetTabButtons();
			findViewById(R.id.btn_addPhoto).setBackgroundResource(R.drawable.add_image_hover_btn);

			// A new dialog is built on every tap, and its two buttons route back into this same
			// onClick.
			pickerDialog = new Dialog(this);
			pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pickerDialog.setContentView(R.layout.imagepicker_dialog);
			pickerDialog.findViewById(R.id.fromcamera).setOnClickListener(this);
			pickerDialog.findViewById(R.id.fromgallery).setOnClickListener(this);
			pickerDialog.show();
			break;

		case R.id.btn_sticker:
			resetTabButtons();
			findViewById(R.id.btn_sticker).setBackgroundResource(R.drawable.sticker_hover_btn);
			findViewById(R.id.stickerGallery).setVisibility(View.VISIBLE);
			mode = 2;

			break;
		case R.id.btn_text:
			resetTabButtons();
			findViewById(R.id.btn_text).setBackgroundResource(R.drawable.text_hover_btn);

			Intent i = new Intent(this, TextDialog.class);
			// Request code 1 brings back the text, the typeface asset path and the colour, which
			// are handled in onActivityResult.
			startActivityForResult(i, 1);
			break;

		case R.id.btn_save:

			// Laying the layout out from the origin at its measured size before reading the
			// drawing cache makes the captured bitmap cover the whole canvas, background and
			// overlays included.
			canvasLayout.setDrawingCacheEnabled(true);
			int w = canvasLayout.getMeasuredWidth();
			int h = canvasLayout.getMeasuredHeight();
			canvasLayout.layout(0, 0, w, h);

			Bitmap b = canvasLayout.getDrawingCache(true);
			try {
				FileOutputStream fos = new FileOutputStream(imageFile);
				b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// The counter persists across launches: with no stored value the first save gives
			// count 1 and PixMix_1.jpg, and the next save gives PixMix_2.jpg.
			int count = settings.getInt("count", 0) + 1;

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("count", count);
			editor.commit();

			String sdcardPath = Environment.getExternalStorageDirectory().toString();
			File f = new File(sdcardPath + "/" + getString(R.string.app_name));
			f.mkdir();
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				savedFile = new File(sdcardPath + "/" + getString(R.string.app_name) + "/" + "PixMix_" + count
						+ ".jpg");
				try {
					// Opening and closing the stream creates the target as an empty file, which
					// copyFile then fills from imageFile.
					FileOutputStream out = new FileOutputStream(savedFile);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				savedFile = new File(getFilesDir(), "PixMix_" + count + ".jpg");
			}

			try {
				copyFile(imageFile, savedFile);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The layout is then pinned at the captured bitmap's size and centred in its parent,
			// and the drawing cache is switched off again.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(b.getWidth(), b.getHeight());
			param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			canvasLayout.setLayoutParams(param);
			canvasLayout.setDrawingCacheEnabled(false);
			Toast.makeText(this, "Save to : " + sdcardPath, Toast.LENGTH_SHORT).show();

			try { // let the media scanner pick up the saved image
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { savedFile.getAbsolutePath() },
						null, new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});

				// Also broadcasts a media-mounted intent for the external storage root; any
				// exception from scanning or broadcasting is ignored.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
			}

			helperTools.show();
			break;

		case R.id.btn_share:
			helperTools.show();

			// Only the file from the last save made by this activity instance can be shared.
			if (savedFile != null) {
				Uri uri = Uri.fromFile(savedFile);
				ShareDialog shareDialog = new ShareDialog(this, uri);
				shareDialog.show();
			} else {
				Toast.makeText(this, "Save image first", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode you started it with,
	 * the resultCode it returned, and any additional data from it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped for every request code.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 3:
			// The crop screen receives imageFile's path, which is the file the camera was asked to
			// write to when storage is mounted.
			Intent cropIntent = new Intent(this, CropActivity.class);
			cropIntent.putExtra("ImageUri", imageFile.getPath());
			this.startActivity(cropIntent);
			break;
		case 2:
			// Gallery picks are copied byte for byte into imageFile so the crop screen gets a
			// plain file path; try-with-resources closes both streams, and any exception only
			// shows a toast.
			try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
				copyStream(inputStream, fileOutputStream);
				Intent intent = new Intent(this, CropActivity.class);
				intent.putExtra("ImageUri", imageFile.getPath());
				this.startActivity(intent);

			} catch (Exception e) {
				Toast.makeText(this, "Cannot open image", Toast.LENGTH_SHORT).show();
			}

			break;

		case 1: {
			overlayText = data.getStringExtra("text");

			// The text bitmap is 70 pixels wide per character and 150 high, matching the 70-pixel
			// text size; for example, "Hi" gives a 140 by 150 bitmap.
			int textLength = overlayText.length();
			Typeface fontType = Typeface.createFromAsset(getAssets(), data.getExtras().getString("textTypeface"));
			Paint p = new Paint();
			p.setTextSize(70);
			p.setColor(data.getExtras().getInt("textColor"));
			p.setTextAlign(Paint.Align.LEFT);
			p.setTypeface(fontType);

			// ascent is negative, so its negation is the distance from the top to the baseline;
			// adding 0.5 and casting to int rounds it, so an ascent of -65.3 gives a baseline of
			// 65.
			float baseline = (int) (-p.ascent() + 0.5f);
			Bitmap overlay = Bitmap.createBitmap(textLength * 70, 150, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlay);
			canvas.drawText(overlayText, 0, baseline, p);

			addOverlay(overlay);

			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loops until read returns -1 at end of stream and writes only the bytes read on each pass, so
	 * 2500 bytes go out as 1024, 1024 and 452; neither stream is closed here.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Restores the normal background of all four tab buttons and hides both galleries, so only the
	 * tab chosen next appears selected.
	 */
	private void resetTabButtons() {
		findViewById(R.id.btn_backgound).setBackgroundResource(R.drawable.bg_normal_btn);
		findViewById(R.id.btn_addPhoto).setBackgroundResource(R.drawable.add_image_normal_btn);
		findViewById(R.id.btn_sticker).setBackgroundResource(R.drawable.sticker_normal_btn);
		findViewById(R.id.btn_text).setBackgroundResource(R.drawable.text_normal_btn);
		findViewById(R.id.bgGallery).setVisibility(View.GONE);
		findViewById(R.id.stickerGallery).setVisibility(View.GONE);
	}
	
	/**
	 * Wraps the bitmap in an OverlayItem, appends it, reloads the full list into the view and
	 * requests a redraw.
	 */
	static void addOverlay(Bitmap overlay){
		overlays.add( new OverlayItem(overlay) );
		photoSorterView.loadOverlays(instance, overlays);
		photoSorterView.invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The centre key is consumed and forwarded to the view; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			photoSorterView.onCenterKeyPressed();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While mode is still 0, before any gallery tab has been chosen, clicks do nothing;
		// position indexes 33 backgrounds in mode 1 or 30 stickers in mode 2, and stickers are
		// decoded at their resource size.
		if (mode == 1)
			canvasLayout.setBackgroundResource(bgResources[position]);
		else if (mode == 2)
			addOverlay(BitmapFactory.decodeResource(getResources(), stickerResources[position]));
	}

	/**
	 * Copies in 1024-byte chunks until read returns a non-positive count; both streams are closed
	 * only after the loop finishes.
	 */
	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The presenter may be null, so each lifecycle call is forwarded only when it exists;
		// pause and destroy forward before the superclass call, and resume forwards after it.
		if (presenterHolder.presenter != null)
			presenterHolder.presenter.resume();
	}

	@Override
	public void onPause() {
		if (presenterHolder.presenter != null)
			presenterHolder.presenter.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (presenterHolder.presenter != null)
			presenterHolder.presenter.destroy();
		super.onDestroy();
	}

}
