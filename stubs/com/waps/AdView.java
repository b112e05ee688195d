/*
 * Stand-in for the ad service's banner (com.waps.AdView), which is not rebuilt here: a plain text
 * view that DisplayAd puts into the layout it was given.
 */
package com.waps;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView {
	private final LinearLayout layout;

	public AdView(Context context, LinearLayout layout) {
		super(context);
		this.layout = layout;
		setText("广告");
	}

	public void DisplayAd(int seconds) {
		if (getParent() == null) {
			layout.addView(this);
		}
	}
}
