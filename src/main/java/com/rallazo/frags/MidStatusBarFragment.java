/*
 * Middle status bar with weight, ration and animal-count text views. On every resume it loads the
 * condensed bold font from the assets again, finds the three views in the inflated layout, and
 * applies the font to each. A missing asset or view id is caught and logged through DebugManager,
 * and the views keep their default fonts.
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

public class MidStatusBarFragment extends Fragment {
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    private TextView mid_status_weight_txt;
    private TextView mid_status_ration_txt;
    private TextView mid_status_animals_txt;

    public MidStatusBarFragment() {
        this.CONST_SERVICE_NAME = "MidStatusBarFragment\t" + this + "\tVIEW FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mid_status_bar, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
            Typeface FuturaStd_CondensedBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/FuturaStd-CondensedBold.otf");
            // The views are fetched again on each resume because getView() only holds the layout
            // after onCreateView. If an id is missing, the matching setTypeface below throws into
            // the catch.
            this.mid_status_weight_txt = (TextView)getView().findViewById(R.id.mid_status_weight_txt);
            this.mid_status_ration_txt = (TextView)getView().findViewById(R.id.mid_status_ration_txt);
            this.mid_status_animals_txt = (TextView)getView().findViewById(R.id.mid_status_animals_txt);
            this.mid_status_weight_txt.setTypeface(FuturaStd_CondensedBold);
            this.mid_status_ration_txt.setTypeface(FuturaStd_CondensedBold);
            this.mid_status_animals_txt.setTypeface(FuturaStd_CondensedBold);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }
}
