/*
 * Inflates the bottom status bar. Each time the fragment resumes, it finds four bottom and four
 * top text views, loads a condensed bold typeface from the app's assets, and applies it to all
 * eight. In the same step it attaches an OpenKeyboardClickListener to one icon, so tapping the
 * icon opens the keyboard screen. The view fields are looked up in onResume, not onCreateView, so
 * they stay null until the first resume. Any failure, such as a missing asset or view id, is
 * caught and logged through DebugManager and does not crash the fragment.
 */
package com.rallazo.frags;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallazo.myscale.R;
import com.rallazo.stuff.DebugManager;

public class BottomStatusBarFragment extends Fragment {
    /**
     * Log tag built for each instance. It includes the object's default toString, so log lines
     * from separate instances of this fragment can be told apart.
     */
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    private TextView status_bottom_text_0,status_bottom_text_1,status_bottom_text_2,status_bottom_text_3;
    private TextView status_top_text_0,status_top_text_1,status_top_text_2,status_top_text_3;
    private ImageView status_icon_3;

    public BottomStatusBarFragment() {
        this.CONST_SERVICE_NAME = "BottomStatusBarFragment\t" + this + "\tVIEW FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_status_bar, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);

            // getView() is non-null here because onCreateView always returns the inflated layout.
            // Each resume creates a new listener, which replaces the one set on the previous
            // resume.
            this.status_icon_3 = (ImageView)getView().findViewById(R.id.status_icon_3);
            this.status_icon_3.setOnClickListener(new OpenKeyboardClickListener());

            // The typeface is created again from the asset on every resume. If the file is
            // missing, this throws into the catch below. The icon listener is already set by then,
            // but none of the text views get looked up or styled.
            Typeface FuturaStd_CondensedBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/FuturaStd-CondensedBold.otf");
            this.status_bottom_text_0 = (TextView)getView().findViewById(R.id.status_bottom_text_0);
            this.status_bottom_text_1 = (TextView)getView().findViewById(R.id.status_bottom_text_1);
            this.status_bottom_text_2 = (TextView)getView().findViewById(R.id.status_bottom_text_2);
            this.status_bottom_text_3 = (TextView)getView().findViewById(R.id.status_bottom_text_3);
            this.status_bottom_text_0.setTypeface(FuturaStd_CondensedBold);
            this.status_bottom_text_1.setTypeface(FuturaStd_CondensedBold);
            this.status_bottom_text_2.setTypeface(FuturaStd_CondensedBold);
            this.status_bottom_text_3.setTypeface(FuturaStd_CondensedBold);

            this.status_top_text_0 = (TextView)getView().findViewById(R.id.status_top_text_0);
            this.status_top_text_1 = (TextView)getView().findViewById(R.id.status_top_text_1);
            this.status_top_text_2 = (TextView)getView().findViewById(R.id.status_top_text_2);
            this.status_top_text_3 = (TextView)getView().findViewById(R.id.status_top_text_3);
            this.status_top_text_0.setTypeface(FuturaStd_CondensedBold);
            this.status_top_text_1.setTypeface(FuturaStd_CondensedBold);
            this.status_top_text_2.setTypeface(FuturaStd_CondensedBold);
            this.status_top_text_3.setTypeface(FuturaStd_CondensedBold);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }
}
