/*
 * A plain alert dialog titled with the app name, with the help string as its message and no
 * buttons.
 */
package com.misatro.photo.overlapping.helpers;

import android.app.AlertDialog;
import android.content.Context;

import com.misatro.photo.overlapping.R;

public class HelpDialog extends AlertDialog {

	public HelpDialog(Context context) {
		super(context);
		setTitle(R.string.app_name);
		setMessage(context.getText(R.string.help));
	}
}
