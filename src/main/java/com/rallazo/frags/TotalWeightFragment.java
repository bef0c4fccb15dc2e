/*
 * Shows a total weight readout with its unit, a "total" label, and a recipe number and name. On
 * each resume it loads the pixel LCD and condensed bold fonts from the assets and finds the five
 * text views. The readout gets the LCD face and the other four get the bold face. Errors are
 * caught and logged through DebugManager, so a missing font or view id leaves the remaining views
 * unstyled.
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

public class TotalWeightFragment extends Fragment {
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    private TextView weight_display_txt;
    private TextView weight_unit_txt,recipe_name_txt,recipe_number_txt,total_txt;

    public TotalWeightFragment() {
        // Per-instance log tag. It ends in a padded parenthesised suffix instead of "VIEW
        // FRAGMENT" but keeps the same tab-separated layout as the other fragments.
        this.CONST_SERVICE_NAME = "TotalWeightFragment\t" + this + "\t(VIEW                                            )";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_total_weight, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
            // Both fonts are loaded on every resume before the lookups. If either asset is
            // missing, none of the five views is styled.
            Typeface advanced_pixel_lcd_7 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/advanced_pixel_lcd-7.ttf");
            Typeface FuturaStd_CondensedBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/FuturaStd-CondensedBold.otf");
            // The views are fetched again after each resume because getView() only holds the
            // layout after onCreateView. An id missing from the layout gives null, and the
            // matching setTypeface throws into the catch.
            this.weight_display_txt = (TextView)getView().findViewById(R.id.weight_display_txt);
            this.recipe_number_txt = (TextView)getView().findViewById(R.id.recipe_number_txt);
            this.recipe_name_txt = (TextView)getView().findViewById(R.id.recipe_name_txt);
            this.weight_unit_txt = (TextView)getView().findViewById(R.id.weight_unit_txt);
            this.total_txt = (TextView)getView().findViewById(R.id.total_txt);
            this.weight_display_txt.setTypeface(advanced_pixel_lcd_7);
            this.recipe_number_txt.setTypeface(FuturaStd_CondensedBold);
            this.recipe_name_txt.setTypeface(FuturaStd_CondensedBold);
            this.weight_unit_txt.setTypeface(FuturaStd_CondensedBold);
            this.total_txt.setTypeface(FuturaStd_CondensedBold);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
        }
    }
}
