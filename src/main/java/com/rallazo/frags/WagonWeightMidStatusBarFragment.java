/*
 * Inflates the wagon-weight mid status bar and, on each resume, applies the condensed asset font
 * to the total label and the LCD-style font to the total weight readout.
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

public class WagonWeightMidStatusBarFragment extends Fragment {

	
	
	
	private String CONST_SERVICE_NAME="TopStatusBarFragment\t"
			+this+"\t"
			+"VIEW FRAGMENT";
	private static int CONST_DEBUG_LEVEL=2;
	private TextView total_txt;
	private TextView total_weight_display_txt;
	
	
	public WagonWeightMidStatusBarFragment() {
		super();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wagon_weight_mid_status_bar, container, false);
		return view;
	}

	
	
    @Override
    public void onResume() {
        super.onResume();
        try{
        	DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);

        	// Fonts are created before the views are looked up, so a font asset failure leaves
        	// both views with their layout fonts; the single catch only logs it.
        	Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),
		        "fonts/FuturaStd-CondensedBold.otf");
        	Typeface typeFaceLCD = Typeface.createFromAsset(getActivity()
			        .getAssets(),"fonts/advanced_pixel_lcd-7.ttf");

        	total_txt = (TextView) getView().findViewById(R.id.total_txt);
        	total_weight_display_txt = (TextView) getView().findViewById(R.id.total_weight_display_txt);
	        // Views are fetched again on every resume instead of being cached from onCreateView.
	        total_txt.setTypeface(typeFace);
	        total_weight_display_txt.setTypeface(typeFaceLCD);
	        
        }
        catch(Exception e){
	        DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
        }
        
    }
    
	 

}
