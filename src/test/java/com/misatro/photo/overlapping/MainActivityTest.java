/*
 * Drives MainActivity through its buttons, galleries, dialogs and the activities it starts, and
 * checks the results through Robolectric's records: toasts, dialogs, started intents and the
 * resource ids drawables were loaded from. Each test gets a newly set-up activity from the field
 * initialisers. MainActivity.overlays is static and shared, so tests clear it or read only its
 * last entry. The helpers click views, pick stickers, build multi-pointer touches, and play the
 * gallery, camera and crop steps.
 */
package com.misatro.photo.overlapping;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.android.mytextmodumelib.TextDialog;
import com.misatro.photo.overlapping.helpers.*;
import com.misatro.photo.overlapping.overlay.OverlayBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup runs create, start, postCreate, resume and visible, so views are laid out and the
	 * first help dialog is already shown when each test begins.
	 */
	private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private MainActivity main = controller.get();
	private ShadowActivity shadow = shadowOf(main);
	private View canvas = main.findViewById(R.id.photoSorter);

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static OverlayBase last() {
		return MainActivity.overlays.get(MainActivity.overlays.size() - 1);
	}

	private static OverlayBase pickSticker(MainActivity activity, int position) {
		click(activity, R.id.btn_sticker);
		((Gallery) activity.findViewById(R.id.stickerGallery)).performItemClick(null, position, position);
		// The picked sticker is expected to be appended at the end of the shared list.
		return last();
	}

	/** Hands the view a touch event with pointers at the given x, y pairs. */
	private static void touch(View view, int action, float... xy) {
		PointerCoords[] points = new PointerCoords[xy.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointerCoords();
			points[i].x = xy[2 * i];
			points[i].y = xy[2 * i + 1];
		}
		// Pointer ids are 0 and 1, and precision is 1 with everything else 0. For
		// ACTION_POINTER_DOWN, the caller puts the pointer index into the action bits.
		view.dispatchTouchEvent(obtain(0, 0, action, points.length, new int[] { 0, 1 }, points, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void helpShowsOnTheFirstTwoLaunchesOnly() {
		// ShadowDialog keeps every dialog shown during the test, so the count spans the three
		// activities.
		assertEquals(HelpDialog.class, ShadowDialog.getLatestDialog().getClass());
		launch();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		launch();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backgroundTabShowsItsGalleryAndPickingSetsTheCanvasBackground() {
		View tab = main.findViewById(R.id.btn_backgound);
		tab.performClick();
		Gallery gallery = main.findViewById(R.id.bgGallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// getCreatedFromResId gives the resource a drawable was loaded from, so the highlight and
		// the images are checked by id, not by pixels.
		assertEquals(R.drawable.bg_hover_btn, shadowOf(tab.getBackground()).getCreatedFromResId());
		// Position 4 must show bg_5 because the adapter numbers from 1.
		ImageView fifth = (ImageView) gallery.getAdapter().getView(4, null, gallery);
		assertEquals(R.drawable.bg_5, shadowOf(fifth.getDrawable()).getCreatedFromResId());
		gallery.performItemClick(fifth, 4, 4);
		assertEquals(R.drawable.bg_5, shadowOf(main.findViewById(R.id.mLayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void stickersDragAndComeToTopWithTheCentreKey() {
		MainActivity.overlays.clear();
		pickSticker(main, 0);
		OverlayBase top = pickSticker(main, 1);
		// The old canvas goes away with the recreate. Touches go to the new canvas, which must
		// find the same overlay objects in the static list.
		canvas = controller.recreate().get().findViewById(R.id.photoSorter);
		float x = top.centerX, y = top.centerY;
		// Both stickers start at the centre, so the hit must pick the later one, the one on top,
		// and move only it.
		touch(canvas, ACTION_DOWN, x, y);
		touch(canvas, ACTION_MOVE, x + 30, y + 20);
		touch(canvas, ACTION_UP, x + 30, y + 20);
		assertEquals(x + 30, top.centerX, 0.01);
		assertEquals(y + 20, top.centerY, 0.01);
		assertEquals(x, MainActivity.overlays.get(0).centerX, 0.01);

		// With two overlays, moving index 0 to the end leaves the dragged sticker first in the
		// list.
		main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		assertSame(top, MainActivity.overlays.get(0));
	}

	@Test
	public void twoFingersScaleAndTurnAndEmptyCanvasMovesNothing() {
		OverlayBase top = pickSticker(main, 0);
		float x = top.centerX, y = top.centerY, scale = top.scale;
		// Stickers start centred, so this corner touches nothing and the move must change nothing.
		touch(canvas, ACTION_DOWN, 5, 5);
		touch(canvas, ACTION_MOVE, 60, 60);
		assertEquals(x, top.centerX, 0.01);

		touch(canvas, ACTION_DOWN, x, y);
		// The second finger lands 20 px right of the first, on the sticker picked by the down at
		// the centre, so the start distance is 20 and the start angle is 0.
		touch(canvas, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, x, y, x + 20, y);
		// Pointer 1 ends 40 px below pointer 0. A distance of 40 gives twice the start scale, and
		// atan2(40, 0) gives 90 degrees.
		touch(canvas, ACTION_MOVE, x, y, x, y + 40);
		assertEquals(2 * scale, top.scale, 0.01);
		assertEquals(90, top.angle, 0.01);
	}

	@Test
	public void emptyTextIsRefusedAndTypedTextBecomesAnOverlayInTheChosenFontAndColour() {
		click(main, R.id.btn_text);
		// peek leaves the intent queued so that getNextStartedActivity can later match the result
		// to it.
		TextDialog dialog = Robolectric.buildActivity(TextDialog.class, shadow.peekNextStartedActivity()).setup().get();
		click(dialog, R.id.ok);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());

		((EditText) dialog.findViewById(R.id.text)).setText("Hello");
		((Spinner) dialog.findViewById(R.id.fonts)).setSelection(1);
		click(dialog, R.id.red);
		click(dialog, R.id.ok);
		Intent result = shadowOf(dialog).getResultIntent();
		// The typeface extra is the asset path, with the folder included.
		assertEquals("fonts/DejaVuSerif-Bold.ttf", result.getStringExtra("textTypeface"));
		assertEquals(Color.RED, result.getIntExtra("textColor", 0));

		// Handing the dialog's result back to MainActivity turns the text into an overlay; this
		// test pins its bitmap at 350x150 for "Hello".
		shadow.receiveResult(shadow.getNextStartedActivity(), shadowOf(dialog).getResultCode(), result);
		assertEquals(350, last().getBitmap().getWidth());
		assertEquals(150, last().getBitmap().getHeight());
	}

	/** Writes a 200x100 picture, its left half red, its right blue. */
	private static void writePicture(OutputStream out) throws IOException {
		int[] pixels = new int[200 * 100];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = i % 200 < 100 ? Color.RED : Color.BLUE;
		Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed here so the whole PNG is written before any result reaches
		// MainActivity.
		out.close();
	}

	private Intent pick(int button) {
		click(main, R.id.btn_addPhoto);
		// Presses a source button in the add-photo dialog and takes the intent it started off the
		// queue, so receiveResult can answer it.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadow.getNextStartedActivity();
	}

	/** Drags across the started CropActivity, in fractions of its view, and crops. */
	private Bitmap crop(float x0, float y0, float x1, float y1) {
		// This is the CropActivity intent MainActivity started after the picker result; setup lays
		// out the frame so its size is known.
		Activity crop = Robolectric.buildActivity(CropActivity.class, shadow.getNextStartedActivity()).setup().get();
		View frame = crop.findViewById(R.id.frame);
		// The positions are fractions of the view, not the picture, so FrameView's inverse image
		// matrix decides which pixels they hit.
		touch(frame, ACTION_DOWN, x0 * frame.getWidth(), y0 * frame.getHeight());
		touch(frame, ACTION_MOVE, x1 * frame.getWidth(), y1 * frame.getHeight());
		click(crop, R.id.crop);
		// Cropping adds the cut-out through MainActivity.addOverlay, so it is the newest overlay.
		return last().getBitmap();
	}

	@Test
	public void galleryPictureCroppedToItsLeftHalf() throws IOException {
		File file = new File(main.getCacheDir(), "picked.png");
		writePicture(new FileOutputStream(file));
		Intent picker = pick(R.id.fromgallery);
		shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
		// A cancelled pick must not queue a crop screen.
		assertNull(shadow.peekNextStartedActivity());

		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// From below the picture to above it.
		Bitmap overlay = crop(0.5f, 1, 0, 0);
		// With the picture centred in the view, mid-width maps to column 100, and the drag's rows
		// clamp to 0 and 100. That gives the 100x100 left half, where column 99 is the last red
		// one.
		assertEquals(100, overlay.getWidth());
		assertEquals(100, overlay.getHeight());
		assertEquals(Color.RED, overlay.getPixel(99, 50));
	}

	@Test
	public void cameraPhotoWrittenThroughTheProviderIsCroppedWhole() throws IOException {
		Intent camera = pick(R.id.fromcamera);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
		// Writing through the content resolver reaches InternalStorageContentProvider.openFile in
		// write mode, as a camera app would.
		writePicture(main.getContentResolver().openOutputStream(output));
		// The camera result carries no data, so the picture has to come from the file the provider
		// wrote.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		// A drag with no size keeps the initial full frame, so the whole 200x100 picture is
		// cropped.
		Bitmap overlay = crop(0.5f, 0.5f, 0.5f, 0.5f);
		assertEquals(200, overlay.getWidth());
		assertEquals(100, overlay.getHeight());
	}

	@Test
	public void saveWritesNumberedPicturesOfTheCanvas() {
		// Robolectric reports the storage state the test sets; mounted lets the save go to the
		// external folder checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pickSticker(main, 0);
		click(main, R.id.btn_save);
		click(main, R.id.btn_save);
		File folder = Environment.getExternalStorageDirectory();
		assertEquals("Save to : " + folder, ShadowToast.getTextOfLatestToast());
		// The loop expects PixMix_3, so numbering must carry over to a new activity rather than
		// restart.
		MainActivity again = launch();
		pickSticker(again, 0);
		click(again, R.id.btn_save);
		// Only the green channel is compared, within 12, because JPEG compression shifts colours.
		int sticker = BitmapFactory.decodeResource(main.getResources(), R.drawable.sticker_1).getPixel(48, 48);
		for (int n = 1; n <= 3; n++) {
			Bitmap saved = BitmapFactory.decodeFile(folder + "/PixMix/PixMix_" + n + ".jpg");
			// The sticker is placed at the canvas centre, so the centre pixel of each saved
			// picture should show it.
			int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
			assertEquals(Color.green(sticker), Color.green(centre), 12);
		}
	}

	@Test
	public void shareNeedsASaveThenSendsTheSavedFile() {
		click(main, R.id.btn_share);
		assertEquals("Save image first", ShadowToast.getTextOfLatestToast());

		click(main, R.id.btn_save);
		click(main, R.id.btn_share);
		((ShareDialog) ShadowDialog.getLatestDialog()).getButton(ShareDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog button clicks are posted to the main looper, so the looper is run before
		// looking for the chooser.
		ShadowLooper.idleMainLooper();
		// The started intent is the chooser; the ACTION_SEND intent is inside it as EXTRA_INTENT.
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(main.savedFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void lifecycleReachesTheBanner() {
		// The holder is read by field name, so renaming that field breaks this test.
		PresenterHolder holder = ReflectionHelpers.getField(main, "presenterHolder");
		controller.pause();
		// The Ad keeps its last lifecycle call in state, so each step checks that MainActivity
		// forwarded it.
		assertEquals("paused", holder.presenter.state);
		controller.resume();
		assertEquals("resumed", holder.presenter.state);
		// Pausing and stopping leave "paused"; only destroy sets the final state.
		controller.pause().stop().destroy();
		assertEquals("destroyed", holder.presenter.state);
	}
}
