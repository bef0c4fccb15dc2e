/*
 * Click handler that passes UtilitiesGeneral.portal_address to an ACTION_VIEW intent. If starting
 * it fails, for example because no app can open it, only the exception message is logged.
 */
package com.rallazo.wellcome;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

class DoLostPwdClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
		try {
			// the password is recovered on the portal, in the phone's browser
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UtilitiesGeneral.portal_address));
			v.getContext().startActivity(intent);
		} catch (Exception e) {
			DebugManager.v("DoLostPwdClickListener", e.getMessage());
		}
	}

}
