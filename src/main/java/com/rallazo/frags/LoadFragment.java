/*
 * Shows a loading screen with recipe and component labels, numbers and names, a weight readout and
 * its unit. On each resume it loads two fonts from the assets and finds nine text views in the
 * inflated layout. The weight readout gets the pixel LCD face and every other label gets the
 * condensed bold face. Any lookup or font-loading failure is caught and logged through
 * DebugManager.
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

public class LoadFragment extends Fragment {
    /**
     * Log tag for each instance; it includes the object's toString, so separate instances log
     * distinguishably.
     */
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    /**
     * These references are fetched again on every resume and stay null before the first one. This
     * class only styles them and never sets their text.
     */
    private TextView title_1_txt, load_weight_unit_txt;
    private TextView recipe_number_txt,recipe_name_txt;
    private TextView component_name_txt,component_number_txt;
    private TextView weight_display_txt;
    private TextView recipe_label_txt;
    private TextView component_label_txt;

    public LoadFragment() {
        this.CONST_SERVICE_NAME = "LoadFragment\t" + this + "\tVIEW FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_load, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
            // Both fonts are loaded before any view lookup. If either asset is missing, none of
            // the nine views is styled on that resume.
            Typeface FuturaStd_CondensedBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/FuturaStd-CondensedBold.otf");
            Typeface advanced_pixel_lcd_7 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/advanced_pixel_lcd-7.ttf");

            this.title_1_txt = (TextView)getView().findViewById(R.id.title_1_txt);
            this.load_weight_unit_txt = (TextView)getView().findViewById(R.id.load_weight_unit_txt);
            this.weight_display_txt = (TextView)getView().findViewById(R.id.weight_display_txt);
            this.recipe_number_txt = (TextView)getView().findViewById(R.id.recipe_number_txt);
            this.recipe_name_txt = (TextView)getView().findViewById(R.id.recipe_name_txt);
            this.component_name_txt = (TextView)getView().findViewById(R.id.component_name_txt);
            this.component_number_txt = (TextView)getView().findViewById(R.id.component_number_txt);
            this.recipe_label_txt = (TextView)getView().findViewById(R.id.recipe_label_txt);
            this.component_label_txt = (TextView)getView().findViewById(R.id.component_label_txt);
            // If an id is missing from the layout, findViewById returns null. The first
            // setTypeface on that view then throws into the catch, and every view after it in this
            // sequence keeps its default font.
            this.title_1_txt.setTypeface(FuturaStd_CondensedBold);
            this.load_weight_unit_txt.setTypeface(FuturaStd_CondensedBold);
            this.recipe_number_txt.setTypeface(FuturaStd_CondensedBold);
            this.recipe_name_txt.setTypeface(FuturaStd_CondensedBold);
            this.component_name_txt.setTypeface(FuturaStd_CondensedBold);
            this.component_number_txt.setTypeface(FuturaStd_CondensedBold);
            this.recipe_label_txt.setTypeface(FuturaStd_CondensedBold);
            this.component_label_txt.setTypeface(FuturaStd_CondensedBold);
            this.weight_display_txt.setTypeface(advanced_pixel_lcd_7);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }
}
