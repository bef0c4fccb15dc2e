/*
 * Click handler that opens the registration screen and then finishes the main screen through
 * MainActivity's static reference. Any exception is caught and logged at debug level 2, so the
 * click never throws.
 */
package com.rallazo.myscale;

import android.content.Intent;
import android.view.View;

import com.rallazo.stuff.DebugManager;
import com.rallazo.wellcome.RegisterActivity;

class ToRegisterClickListener implements View.OnClickListener {

	/**
	 * The log tag includes this instance's toString, so entries from different listener objects
	 * can be told apart.
	 */
	private String CONST_SERVICE_NAME = "ToRegisterClickListener\t" + this + "\tVIEW\t";
	private static int CONST_DEBUG_LEVEL = 2;

	@Override
	public void onClick(View view) {
		try {
			Intent mIntent = new Intent(view.getContext(), RegisterActivity.class);
			view.getContext().startActivity(mIntent);
			// The main screen is finished only after the registration screen has been started, so
			// it does not stay behind it in the back stack.
			MainActivity.reference.finish();
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
	}
}
