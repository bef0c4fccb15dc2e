/*
 * Shows the connected scale's SSID between back and forward arrows that step to the neighbouring
 * scale. onResume registers a non-exported receiver for the scale-list broadcast, binds the views,
 * sets the font and calls UpdateScaleList; onPause unregisters the receiver. Each broadcast is
 * handled on the UI thread: its JSON "ssid_list" array is stored in the shared PTMWifiScaleState
 * and the bar is redrawn from that state. UpdateScaleList uses the view fields, so it needs
 * onResume to have bound them first.
 */
package com.rallazo.frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rallazo.happening.BroadcastMessages;
import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.myscale.R;
import com.rallazo.stuff.DebugManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitSlidebarFragment extends Fragment {



	/**
	 * Log tag built once per instance; it embeds this object's toString so log lines from separate
	 * instances can be told apart.
	 */
	private String CONST_SERVICE_NAME="TopStatusBarFragment\t"
			+this+"\t"
			+"VIEW FRAGMENT";
	private static int CONST_DEBUG_LEVEL=2;
	private TextView unit_version_txt;
	private ImageView back_img;
	private ImageView forward_img;




	
	
	public UnitSlidebarFragment() {
		super();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unit_slidebar, container, false);
	    return view;
	}

	
	




	    /**
	     * Registered only between onResume and onPause, so scale-list broadcasts sent while paused
	     * never reach this receiver.
	     */
	    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // A broadcast can arrive after the fragment is detached; with no activity there is
	            // no UI thread to post to and no context for the scale state, so the message is
	            // dropped.
	            if(getActivity()!=null) {
	                getActivity().runOnUiThread(
	                        new Runnable() {
	                            @Override
	                            public void run() {
	                                try {
	                                    String message = intent.getStringExtra("message");
		                                 DebugManager.v(CONST_SERVICE_NAME,"Got message: " + message,CONST_DEBUG_LEVEL);
		                                // A message that is not a JSON object with an ssid_list
		                                // array throws here and is only logged, leaving the stored
		                                // list and the display unchanged.
		                                JSONObject js=new JSONObject(message);
		                                JSONArray jarray_ssid=js.getJSONArray("ssid_list");
	                                    PTMWifiScaleState.getInstance(getActivity()).setScaleList(jarray_ssid);

		                                UpdateScaleList();
	                                }
	                                catch(Exception e)
	                                {
		                                DebugManager.e(CONST_SERVICE_NAME,"Exception ",e,CONST_DEBUG_LEVEL);
	                                }
	                            }
	                        }

	                );


            }
        }
    };

	
	
	
    @Override
    public void onResume() {
        super.onResume();
        try {
	        DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
	        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
	        ContextCompat.registerReceiver(getActivity(), mMessageReceiver,
			        new IntentFilter(BroadcastMessages.AV100WifiScaleListAvailable),
			        ContextCompat.RECEIVER_NOT_EXPORTED);
	        {
		        try {
			        PTMWifiScaleState.getInstance(getActivity());
		        } catch (Exception e) {
			        e.printStackTrace();
		        }

		        unit_version_txt = (TextView) getView().findViewById(R.id.unit_version_txt);

		        back_img = (ImageView) getView().findViewById(R.id.back_img);
		        forward_img = (ImageView) getView().findViewById(R.id.forward_img);


		        try {
			        // The font failure is caught on its own so the arrows and label are still
			        // updated below.
			        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FuturaStd-CondensedBold.otf");

			        unit_version_txt.setTypeface(typeFace);
		        } catch (Exception e) {
			        DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		        }

		        UpdateScaleList();

	        }
        }
        catch(Exception e){
	        DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
        }

    }
    
    @Override
    public void onPause() {
    	try {
		    DebugManager.v(CONST_SERVICE_NAME, "onPause", CONST_DEBUG_LEVEL);

		    // Paired with the registration in onResume; if unregistering throws, the error is
		    // logged and super.onPause still runs.
		    getActivity().unregisterReceiver(mMessageReceiver);

	    }
	    catch(Exception e){
		    DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
	    }
        super.onPause();
    }
    /**
     * Redraws the bar from PTMWifiScaleState: with no scale in range both arrows are disabled and
     * the no-scale text is shown; otherwise, outside demo mode, the connected SSID is shown and
     * each arrow is enabled only if a neighbour exists on that side. Disabled arrows use the _30
     * images and no listener, enabled ones the _100 images.
     */
    private void UpdateScaleList() {
	    try{

	        DebugManager.v(CONST_SERVICE_NAME, "UpdateScaleList", CONST_DEBUG_LEVEL);
				PTMWifiScaleState scale_state = PTMWifiScaleState.getInstance
						(getActivity());
				if(scale_state.hasInRangeScales() == false){
					back_img.setImageResource(R.drawable.left_arrow_30);
					back_img.setOnClickListener(null);
					forward_img.setImageResource(R.drawable.right_arrow_30);
					forward_img.setOnClickListener(null);
					unit_version_txt.setText(getString(R.string.no_scale_available));
				}
				else if(scale_state.isDemo())
                {
					// demo mode: the display is left unchanged
                }
				else{
					String scale_ID = scale_state.getConnectedScaleSSID();
					// Underscores become spaces for display, e.g. Field_Scale_2 shows as Field
					// Scale 2.
					scale_ID = scale_ID.replace("_"," ");
					unit_version_txt.setText(scale_ID);

					// A single scale in range has no neighbour, so both arrows are disabled.
					if(scale_state.hasOneScaleInRange()){
						back_img.setImageResource(R.drawable.left_arrow_30);
						back_img.setOnClickListener(null);
						forward_img.setImageResource(R.drawable.right_arrow_30);
						forward_img.setOnClickListener(null);
					}
					else{
						if(scale_state.isFirstScaleSelected()){
							back_img.setImageResource(R.drawable.left_arrow_30);
							back_img.setOnClickListener(null);
						}
						else{
							// Worked case: with three scales and index 1 selected, back targets
							// the id at position 0 and forward the id at position 2; each listener
							// holds the id captured now, so the bar has to be redrawn after the
							// selection changes.
							back_img.setImageResource(R.drawable.left_arrow_100);
							String scaleID = scale_state.getScaleRandomIdbyPosition(scale_state
									.getCurrentScaleIndex() - 1);
							back_img.setOnClickListener(new ChangeScaleClickListener(scaleID));
						}

						if(scale_state.isLastScaleSelected()){
							forward_img.setImageResource(R.drawable.right_arrow_30);
							forward_img.setOnClickListener(null);
						}
						else{
							forward_img.setImageResource(R.drawable.right_arrow_100);
							String scaleID = scale_state.getScaleRandomIdbyPosition(scale_state
									.getCurrentScaleIndex() + 1);
							forward_img.setOnClickListener(new ChangeScaleClickListener(scaleID));
						}
					}
		        }
		    }
	    catch(Exception e){
		    DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
	    }
	}
	
	 

}
