/*
 * Builds a typeface once per view from the asset path named by SettRenderingEngine's SINHALATAMIL
 * field, so all text this view shows uses that font.
 */
package lk.bhasha.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import lk.bhasha.sdk.SettRenderingEngine;

/**
 * A TextView that shows its text in the SETT font.
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context) {
		super(context);
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				new SettRenderingEngine(context).SINHALATAMIL));
	}
}
