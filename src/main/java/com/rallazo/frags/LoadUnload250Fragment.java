/*
 * A loading screen that styles only its weight readout, using the pixel LCD font on each resume.
 * Unlike the other fragments here, it inflates its layout inside a try block, so an inflation
 * error is logged instead of propagating to the fragment manager.
 */
package com.rallazo.frags;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallazo.myscale.R;
import com.rallazo.stuff.DebugManager;

public class LoadUnload250Fragment extends Fragment {
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    private TextView weight_display_txt;

    public LoadUnload250Fragment() {
        this.CONST_SERVICE_NAME = "LoadUnload250Fragment\t" + this + "\tVIEW FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws. The fragment then has no view, so getView() in onResume
        // returns null, and the resulting exception is caught and logged there.
        View viewParentLoadUnload = null;
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onCreateView", CONST_DEBUG_LEVEL);
            viewParentLoadUnload = inflater.inflate(R.layout.fragment_load_unload250, container, false);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
        return viewParentLoadUnload;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
            // The font is loaded from the assets again on every resume. A missing file skips the
            // lookup and styling below.
            Typeface advanced_pixel_lcd_7 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/advanced_pixel_lcd-7.ttf");
            Typeface.createFromAsset(getActivity().getAssets(),"fonts/FuturaStd-CondensedBold.otf");

            // The weight readout is the only view this fragment looks up or styles.
            this.weight_display_txt = (TextView)getView().findViewById(R.id.weight_display_txt);
            this.weight_display_txt.setTypeface(advanced_pixel_lcd_7);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }
}
