package com.misatro.photo.overlapping.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

/** Shows the saved picture; its Share button sends it through the system chooser. */
public class ShareDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final Uri uri;

	public ShareDialog(Context context, Uri uri) {
		super(context);
		this.uri = uri;
		ImageView picture = new ImageView(context);
		picture.setImageURI(uri);
		setView(picture);
		setButton(BUTTON_POSITIVE, "Share", this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// As with any AlertDialog button, the dialog is dismissed after this runs.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
		getContext().startActivity(Intent.createChooser(send, "Share"));
	}
}
