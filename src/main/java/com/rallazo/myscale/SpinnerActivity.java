/*
 * Inflates the activity_spinner layout when the activity is created; it holds no state and reacts
 * to no input.
 */
package com.rallazo.myscale;

import android.app.Activity;
import android.os.Bundle;

public class SpinnerActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spinner);
	}

}
