package com.dx.nwt;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Full-screen splash placeholder shown over the game while it loads.
 */
public class SplashDialogFragment extends DialogFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle only takes effect when called before the dialog is built, which is why it sits
		// in onCreate.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	public void dismissDialog() {
		dismiss();
	}
}
