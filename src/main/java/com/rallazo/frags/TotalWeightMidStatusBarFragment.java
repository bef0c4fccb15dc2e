/*
 * Middle status bar that shows a total weight readout next to a "total" label. On each resume it
 * loads the condensed bold and pixel LCD fonts from the assets, finds both text views, and applies
 * bold to the label and LCD to the readout. Any failure is caught and logged through DebugManager
 * instead of crashing the fragment.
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

public class TotalWeightMidStatusBarFragment extends Fragment {
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    private TextView total_txt;
    private TextView total_weight_display_txt;

    public TotalWeightMidStatusBarFragment() {
        this.CONST_SERVICE_NAME = "TotalWeightMidStatusBarFragment\t" + this + "\tVIEW FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_total_weight_mid_status_bar, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
            // Both fonts are loaded before the lookups, so a missing asset skips styling both
            // views on this resume.
            Typeface FuturaStd_CondensedBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/FuturaStd-CondensedBold.otf");
            Typeface advanced_pixel_lcd_7 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/advanced_pixel_lcd-7.ttf");
            // The lookups run on each resume because getView() is only populated after
            // onCreateView. A null result from a missing id throws when its font is set, and the
            // exception is logged.
            this.total_txt = (TextView)getView().findViewById(R.id.total_txt);
            this.total_weight_display_txt = (TextView)getView().findViewById(R.id.total_weight_display_txt);
            this.total_txt.setTypeface(FuturaStd_CondensedBold);
            this.total_weight_display_txt.setTypeface(advanced_pixel_lcd_7);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
        }
    }
}
