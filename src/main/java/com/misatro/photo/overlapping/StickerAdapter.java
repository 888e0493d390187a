/*
 * Reuses the name-built lookup for sticker_1 to sticker_30.
 */
package com.misatro.photo.overlapping;

import android.content.Context;

public class StickerAdapter extends BackgroundAdapter {

	public StickerAdapter(Context context) {
		super(context, "sticker_", 30);
	}
}
