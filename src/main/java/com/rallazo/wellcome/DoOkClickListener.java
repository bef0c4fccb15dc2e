/*
 * Closes the registration-success screen: a tap opens MainActivity, then finishes the
 * RegistrationOkActivity held in its static reference.
 */
package com.rallazo.wellcome;

import android.content.Intent;
import android.view.View;

import com.rallazo.myscale.MainActivity;
import com.rallazo.stuff.DebugManager;

class DoOkClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
		try {
			Intent intent=new Intent(v.getContext(),MainActivity.class);
			v.getContext().startActivity(intent);
			// Runs after startActivity, so a null reference is caught and logged with MainActivity
			// already opening.
			RegistrationOkActivity.reference.finish();
		} catch (Exception e) {
			DebugManager.v("DoOkClickListener", e.getMessage());
		}
	}

}
