/*
 * Click handler that leaves the current screen for the login screen. It starts LoginActivity from
 * the clicked view's context, then finishes the activity stored in the static
 * MainActivity.reference. Any failure, including a null reference, is caught and logged.
 */
package com.rallazo.myscale;

import android.content.Intent;
import android.view.View;

import com.rallazo.stuff.DebugManager;
import com.rallazo.wellcome.LoginActivity;

class ToLoginClickListener implements View.OnClickListener {

	private String CONST_SERVICE_NAME = "ToLoginClickListener\t" + this + "\tVIEW\t";
	private static int CONST_DEBUG_LEVEL = 2;

	@Override
	public void onClick(View view) {
		try {
			Intent mIntent = new Intent(view.getContext(), LoginActivity.class);
			view.getContext().startActivity(mIntent);
			// Runs after startActivity, so the login screen is already requested before the main
			// screen is closed.
			MainActivity.reference.finish();
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
	}
}
