/*
 * Handles a click by telling the hosting context that the keyboard is about to show, and then
 * starting PTMKeyboardActivity.
 */
package com.rallazo.frags;

import android.content.Intent;
import android.view.View;

import com.rallazo.myscale.PTMKeyboardActivity;
import com.rallazo.stuff.DebugManager;

import keyboard.KeyboardObserverInterface;

class OpenKeyboardClickListener implements View.OnClickListener {
    private static int CONST_DEBUG_LEVEL = 1;
    /**
     * Fixed static tag and level shared by all instances, unlike the fragments' per-instance tags.
     */
    private static String CONST_SERVICE_NAME = "OpenKeyboardClickListener (VIEW FRAGMENT)";

    public OpenKeyboardClickListener() {
    }

    @Override
    public void onClick(View view) {
        // The cast requires the view's context to implement KeyboardObserverInterface. If it does
        // not, a ClassCastException is logged, and the keyboard activity is never started because
        // the notification comes first.
        try {
            ((KeyboardObserverInterface) view.getContext()).keyboardShowing();
            Intent intent = new Intent(view.getContext(), PTMKeyboardActivity.class);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }
}
