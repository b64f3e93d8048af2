// Stand-in for Google's +1 button (sign-in services are not rebuilt here): an empty view that the
// layout inflates and that shares nothing.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlusOneButton extends View {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This stub keeps neither the URL nor the request code. The real button uses them to show the
	 * +1 for that URL and to start its sharing screen.
	 */
	public void initialize(String url, int activityRequestCode) {
	}
}
