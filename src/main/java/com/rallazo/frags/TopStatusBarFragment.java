/*
 * Top status bar that shows a user-connection indicator driven by broadcasts. Between onResume and
 * onPause, a receiver for "AV100Pkt" intents is registered on the host activity. Each message is
 * parsed with UtilitiesGeneral.parseAV100Packet, and the image shows an alarm drawable unless the
 * packet's conn field is "1". The image view is fetched in onResume, and the receiver's UI code
 * reads it later, so registration and the view lookup must both happen before packets are shown.
 */
package com.rallazo.frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.rallazo.myscale.R;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

public class TopStatusBarFragment extends Fragment {
    private String CONST_SERVICE_NAME;
    private static int CONST_DEBUG_LEVEL = 2;

    /**
     * Set in onResume just after the receiver is registered, and read on the main thread by the
     * receiver's runnable.
     */
    private ImageView user_conn_img;

    public TopStatusBarFragment() {
        this.CONST_SERVICE_NAME = "TopStatusBarFragment\t" + this + "\tVIEW FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_status_bar, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
            // Register to receive messages.
            // We are registering an observer (mMessageReceiver) to receive Intents
            // with actions named AV100Pkt.
            getActivity().registerReceiver(mMessageReceiver, new IntentFilter("AV100Pkt"));
            // 1. USER CONNECT
            this.user_conn_img = (ImageView)getView().findViewById(R.id.user_conn_img);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
        }
    }

    @Override
    public void onPause() {
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onPause", CONST_DEBUG_LEVEL);
            // Matches the registration in onResume. If that registration failed, unregistering
            // throws IllegalArgumentException, which is caught and logged so that super.onPause
            // still runs.
            getActivity().unregisterReceiver(this.mMessageReceiver);
        }
        catch(Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
        }
        // Called after unregistering, so no packet is handled once the fragment has left the
        // resumed state.
        super.onPause();
    }

    // Shows the user alarm icon unless the received AV100 packet reports a connection
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // getActivity() returns null once the fragment is detached, and the packet is then
            // dropped without touching the view.
            if (getActivity() != null) {
                // The receiver is registered without a handler, so onReceive already runs on the
                // main thread, and runOnUiThread executes the body at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing "message" extra gives null. message.getBytes() then throws
                            // a NullPointerException, which is logged, and the icon is left
                            // unchanged.
                            String message = intent.getStringExtra("message");
                            DebugManager.v(CONST_SERVICE_NAME, "Got message: " + message, CONST_DEBUG_LEVEL);
                            // Any conn value other than "1" shows the alarm. For example, "0" or
                            // an empty string sets user_alarm, while "1" clears the image.
                            if (!UtilitiesGeneral.parseAV100Packet(message.getBytes()).getConn().equals("1")) {
                                user_conn_img.setImageResource(R.drawable.user_alarm) ;
                            }
                            else {
                                // Resource id 0 clears the drawable, so a connected user sees no
                                // icon.
                                user_conn_img.setImageResource(0) ;
                            }
                        }
                        catch (Exception e) {
                            DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
                        }
                    }
                });
            }
        }
    };
}
