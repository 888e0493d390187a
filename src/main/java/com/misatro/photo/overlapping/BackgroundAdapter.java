/*
 * Supplies gallery images by building a drawable name from a prefix and a 1-based number, then
 * looking that name up each time a view is requested. An item and its id are both just the
 * position.
 */
package com.misatro.photo.overlapping;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** Shows the drawables prefix1 to prefixN, in MainActivity's array order. */
public class BackgroundAdapter extends BaseAdapter {

	private final Context context;
	private final String prefix;
	private final int count;

	public BackgroundAdapter(Context context) {
		// Defaults to bg_1 through bg_33; StickerAdapter passes its own prefix and count.
		this(context, "bg_", 33);
	}

	BackgroundAdapter(Context context, String prefix, int count) {
		this.context = context;
		this.prefix = prefix;
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(context);
		// Position 4 looks up bg_5. convertView is never reused, so every call builds a new
		// ImageView.
		image.setImageResource(context.getResources().getIdentifier(prefix + (position + 1), "drawable",
				context.getPackageName()));
		return image;
	}
}
