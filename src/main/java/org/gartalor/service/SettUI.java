/*
 * Loads the same asset font as TextViewPlus, making a new Typeface on every call.
 */
package org.gartalor.service;

import android.content.Context;
import android.graphics.Typeface;

import lk.bhasha.sdk.SettRenderingEngine;

public class SettUI {

	/**
	 * @return the SETT font.
	 */
	public static Typeface getCustomFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), new SettRenderingEngine(context).SINHALATAMIL);
	}
}
