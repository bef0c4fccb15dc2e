/*
 * Inflates the unload screen and, on each resume, loads two asset fonts and applies them to its
 * text views: the condensed font to the title, unit, recipe and group fields, and the LCD-style
 * font to the weight readout. It sets no text itself and only keeps the view references in fields.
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

public class UnloadFragment extends Fragment {

	
	
	
	private String CONST_SERVICE_NAME="TopStatusBarFragment\t"
			+this+"\t"
			+"VIEW FRAGMENT";
	private static int CONST_DEBUG_LEVEL=2;
	private TextView title_1_txt;
	private TextView unload_weight_unit_txt;
	private TextView weight_display_txt;
	private TextView recipe_number_txt;
	private TextView recipe_name_txt;
	private TextView group_number_txt;
	private TextView group_name_txt;
	private TextView recipe_label_txt;
	private TextView group_label_txt;
	
	
	public UnloadFragment() {
		super();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unload, container, false);
	    
	    return view;
	}

	
	
    @Override
    public void onResume() {
        super.onResume();
        try{
        	DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);

        	// Both fonts are created from assets on every resume, before any view is looked up, so
        	// a missing font file skips all the view binding and font setting below.
        	Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),
		        "fonts/FuturaStd-CondensedBold.otf");
        	Typeface typeFaceLCD = Typeface.createFromAsset(getActivity()
			        .getAssets(),"fonts/advanced_pixel_lcd-7.ttf");
	        
        	// Views are looked up in onResume, after onCreateView has returned the layout, so
        	// getView already holds the inflated layout here.
        	title_1_txt = (TextView) getView().findViewById(R.id.title_1_txt);
	        unload_weight_unit_txt = (TextView) getView().findViewById(R.id.unload_weight_unit_txt);
	        weight_display_txt = (TextView) getView().findViewById(R.id.weight_display_txt);
	        recipe_number_txt= (TextView) getView().findViewById(R.id.recipe_number_txt);
	        recipe_name_txt= (TextView) getView().findViewById(R.id.recipe_name_txt);
	        group_name_txt= (TextView) getView().findViewById(R.id.group_name_txt);
	        group_number_txt= (TextView) getView().findViewById(R.id.group_number_txt);
	        recipe_label_txt= (TextView) getView().findViewById(R.id.recipe_label_txt);
	        group_label_txt= (TextView) getView().findViewById(R.id.group_label_txt);
	        
	        
	        
	        
	        title_1_txt.setTypeface(typeFace);
	        unload_weight_unit_txt.setTypeface(typeFace);
	        recipe_number_txt.setTypeface(typeFace);
	        recipe_name_txt.setTypeface(typeFace);
	        group_name_txt.setTypeface(typeFace);
	        group_number_txt.setTypeface(typeFace);
	        recipe_label_txt.setTypeface(typeFace);
	        group_label_txt.setTypeface(typeFace);
	        
	        // The weight readout alone gets the LCD font; the unit label beside it keeps the
	        // condensed one.
	        weight_display_txt.setTypeface(typeFaceLCD);
	        
        }
        catch(Exception e){
        	// One catch covers the whole method, so a missing id in the layout stops the remaining
        	// fonts from being applied, and the error is only logged.
        	DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
        }
    }
    
	 

}
