/*
 * Collects a text, a font and a colour, then finishes with RESULT_OK and the extras "text",
 * "textTypeface" and "textColor". onCreate fills the font spinner and wires OK to onClick. While
 * the text is empty, onClick shows a toast and leaves the screen open.
 */
package com.android.mytextmodumelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.misatro.photo.overlapping.R;

import java.io.IOException;

/** Asks for a text, a font from assets/fonts and a colour, and returns them to MainActivity. */
public class TextDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_dialog);
		// AssetManager.list gives bare file names, so onClick adds the folder back when it returns
		// the choice. If the assets folder cannot be read, creation stops instead of showing an
		// empty spinner.
		try {
			((Spinner) findViewById(R.id.fonts)).setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, getAssets().list("fonts")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// MainActivity cannot draw empty text: a bitmap 0 px wide is rejected.
		String text = ((EditText) findViewById(R.id.text)).getText().toString();
		if (text.isEmpty()) {
			Toast.makeText(this, "Type some text first", Toast.LENGTH_SHORT).show();
			return;
		}
		RadioButton color = findViewById(((RadioGroup) findViewById(R.id.colors)).getCheckedRadioButtonId());
		// The colour sent is the checked button's own text colour, so the layout decides which int
		// each button yields.
		setResult(RESULT_OK, new Intent().putExtra("text", text)
				.putExtra("textTypeface", "fonts/" + ((Spinner) findViewById(R.id.fonts)).getSelectedItem())
				.putExtra("textColor", color.getCurrentTextColor()));
		finish();
	}
}
