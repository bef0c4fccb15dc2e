/*
 * Handles a click by starting LoadingActivity and passing the identifier given at construction as
 * the "random_id" extra. If the launch fails, the exception is logged rather than rethrown.
 */
package com.rallazo.frags;

import android.content.Intent;
import android.view.View;

import com.rallazo.myscale.LoadingActivity;
import com.rallazo.stuff.DebugManager;

class ChangeScaleClickListener implements View.OnClickListener {
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    /**
     * Sent unchanged as the "random_id" extra. A null value is passed through as a null extra.
     */
    String random_id;

    public ChangeScaleClickListener(String random_id) {
        this.CONST_SERVICE_NAME = "ChangeScaleClickListeners\t" + this + "\tVIEW FRAGMENT";
        this.random_id = random_id;
    }

    @Override
    public void onClick(View view) {
        try {
            DebugManager.v(CONST_SERVICE_NAME, "AV100ChangeScale to " + this.random_id, CONST_DEBUG_LEVEL);
            Intent intent = new Intent(view.getContext(), LoadingActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context is
            // not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("random_id", this.random_id);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Start My Scale
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
        }
    }
}
