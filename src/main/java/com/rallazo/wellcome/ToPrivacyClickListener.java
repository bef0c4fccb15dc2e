/*
 * A tap only finishes the RegisterActivity held in the static reference, logging any exception.
 */
package com.rallazo.wellcome;

import android.view.View;

import com.rallazo.stuff.DebugManager;

class ToPrivacyClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
		try {
			RegisterActivity.reference.finish();
		} catch (Exception e) {
			DebugManager.v("ToPrivacyClickListener", e.getMessage());
		}
		
	}

}
