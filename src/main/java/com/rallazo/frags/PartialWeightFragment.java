/*
 * Shows a partial weight as a readout, with a label and a unit. On each resume it loads the pixel
 * LCD and condensed bold fonts from the assets and finds the three text views. The readout gets
 * the LCD face; the label and unit get the bold face. Any failure during loading or lookup is
 * caught and logged through DebugManager.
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

public class PartialWeightFragment extends Fragment {
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    private TextView partial_txt, weight_unit_txt;
    private TextView weight_display_txt;

    public PartialWeightFragment() {
        this.CONST_SERVICE_NAME = "PartialWeightFragment\t" + this + "\tVIEW FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partial_weight, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
            // Both fonts are loaded before any lookup. A missing asset leaves all three views with
            // their default fonts for this resume.
            Typeface advanced_pixel_lcd_7 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/advanced_pixel_lcd-7.ttf");
            Typeface FuturaStd_CondensedBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/FuturaStd-CondensedBold.otf");
            // The views are looked up after each resume because getView() returns the layout only
            // after onCreateView. A null result from a missing id throws when its font is set.
            this.partial_txt = (TextView)getView().findViewById(R.id.partial_txt);
            this.weight_unit_txt = (TextView)getView().findViewById(R.id.weight_unit_txt);
            this.weight_display_txt = (TextView)getView().findViewById(R.id.weight_display_txt);
            this.weight_display_txt.setTypeface(advanced_pixel_lcd_7);
            this.partial_txt.setTypeface(FuturaStd_CondensedBold);
            this.weight_unit_txt.setTypeface(FuturaStd_CondensedBold);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }
}
