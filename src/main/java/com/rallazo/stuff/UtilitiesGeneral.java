/*
 * Static helpers used across the app. Two parsers turn raw packet bytes into AV100Packet objects:
 * each reads a connection character at index 0 and a four-character window at indexes 2 to 5, then
 * reads either a weight and tagged label, icon and key fields, or up to two L-prefixed labels. The
 * preference helpers all open the one private SharedPreferences file named by the app_name
 * resource, so values written by the setters are read back by the getters, and initMyscale seeds
 * default values through them. Login and register messages go to Gson JSON and are sent through
 * postJsonToUrl. The remaining methods select or bind Wi-Fi networks or format strings and
 * dialogs.
 */
package com.rallazo.stuff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.rallazo.messages.AV100Packet;
import com.rallazo.messages.LoginMessage;
import com.rallazo.messages.PTMJsonWSResponse;
import com.rallazo.messages.RegisterStartMessage;
import com.rallazo.myscale.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import keyboard.KeyboardManager;

public class UtilitiesGeneral {

    // the web portal that users log in and register with
    public static String portal_address = "https://www.scale-portal.example/";

    /**
     * Writes four keys to the shared preference file: profile_ok as false, init_ok as the current
     * time in Date.toString form, and default ap_name and network_password strings.
     */
    public static void initMyscale(Context context) {
        UtilitiesGeneral.setSharedParameter(context, "profile_ok", false);
        UtilitiesGeneral.setSharedParameter(context, "init_ok", Calendar.getInstance().getTime().toString());
        UtilitiesGeneral.setSharedParameter(context, "ap_name", "MyScale");
        UtilitiesGeneral.setSharedParameter(context, "network_password", "123456789");
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
     * hex characters. If the MD5 algorithm is unavailable, the stack trace is printed and an empty
     * string is returned.
     */
    public static final String md5(final String s) {
        try {
            //Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            //Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255 so that no sign is
                // extended. A byte of -1 gives "ff", and 0x0a gives "a", which the loop below pads
                // to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a string of the given length from the 36 digits and uppercase letters, using a new
     * Random on each call. A length of 0 returns an empty string, and a negative length throws
     * from the StringBuilder constructor.
     */
    public static String random(int length) {
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }


    public static AV100Packet parseAV100Packet(byte[] buffer) {
        AV100Packet newMessageL = new AV100Packet();
        String parsedL = new String(buffer);
        if (parsedL.length() < 6) {
            return null;
        } else {
            // Conn is the character at index 0. Window is indexes 2 to 5. The character at index 1
            // is not read.
            newMessageL.setConn(parsedL.substring(0, 1));
            newMessageL.setWindow(parsedL.substring(2, 6));

            if (parsedL.length() > 6) {
                //peso
                int dim = 0;
                try {
                    // The first token, the text before the first "P", is dropped. The next token
                    // loses its first character and is cut at the first "L". For "C WWWWP
                    // 1.250L0..." the token after P is " 1.250", so the weight is "1.250" and dim
                    // is 5. If there is no "P", or nothing follows it, nextToken throws
                    // NoSuchElementException and the catch below runs.
                    StringTokenizer st = new StringTokenizer(parsedL, "P");
                    st.nextToken();
                    String ttt = st.nextToken().substring(1);
                    StringTokenizer st2 = new StringTokenizer(ttt, "L");
                    String pesonetto = st2.nextToken();
                    // An "I" inside the weight text means the weight ends at the first "I".
                    // Tokenizing ttt gives the same prefix as tokenizing the weight text itself,
                    // because that "I" comes before the first "L".
                    if (pesonetto.contains("I")) {
                        StringTokenizer st3 = new StringTokenizer(ttt, "I");
                        pesonetto = st3.nextToken();
                    }
                    dim = pesonetto.length();
                    newMessageL.setPeso(pesonetto);
                } catch (Exception e) {
                    newMessageL.setPeso(null);
                }

                // Assumes the weight starts at index 8, so the label area starts right after it.
                // For example, a 5-character weight puts the label area at index 13. If weight
                // parsing failed, dim is 0 and the area starts at 8. A shorter packet has no label area.
                String aa = parsedL.substring(Math.min(8 + dim, parsedL.length()));

                // StringTokenizer merges adjacent separators and skips empty tokens, so an empty
                // label area produces no iterations.
                StringTokenizer aaa = new StringTokenizer(aa, "\u0017");

                String tmp = "";

                while (aaa.hasMoreTokens()) {
                    tmp = aaa.nextToken();
                    // Tokens of 2 characters or fewer are skipped, but tmp still keeps them, and
                    // tmp is what the 4-character pass after the loop reads. In a kept token, hh
                    // is the 2-character tag and app is the value that follows it.
                    if (tmp.length() > 2) {
                        String hh = tmp.substring(0, 2);
                        String app;
                        // "L0" is searched for anywhere in the token, not only at its start. When
                        // it is found, label_0 gets everything after the first "L0" with no trim,
                        // and that same app value is also used for any tag match below. For
                        // "L1xL0y", both label_0 and label_1 become "y".
                        if (tmp.contains("L0")) {
                            app = tmp.substring(tmp.indexOf("L0") + 2, tmp.length());
                            newMessageL.setLabel_0(app);
                        } else
                            app = tmp.substring(2, tmp.length()).trim();


                        if (hh.equals("L1")) {
                            newMessageL.setLabel_1(app);
                        }

                        if (hh.equals("L2")) {
                            newMessageL.setLabel_2(app);
                        }

                        if (hh.equals("L3")) {
                            newMessageL.setLabel_3(app);
                        }

                        if (hh.equals("L4")) {
                            newMessageL.setLabel_4(app);
                        }

                        if (hh.equals("L5")) {
                            newMessageL.setLabel_5(app);
                        }

                        if (hh.equals("L6")) {
                            newMessageL.setLabel_6(app);
                        }

                        if (hh.equals("L7")) {
                            newMessageL.setLabel_7(app);
                        }

                        if (hh.equals("L8")) {
                            newMessageL.setLabel_8(app);
                        }

                        if (hh.equals("L9")) {
                            newMessageL.setLabel_9(app);
                        }

                        if (hh.equals("LA")) {
                            newMessageL.setLabel_10(app);
                        }

                        if (hh.equals("LB")) {
                            newMessageL.setLabel_11(app);
                        }

                        if (hh.equals("LC")) {
                            newMessageL.setLabel_12(app);
                        }

                        if (hh.equals("LD")) {
                            newMessageL.setLabel_13(app);
                        }

                        if (hh.equals("LE")) {
                            newMessageL.setLabel_14(app);
                        }

                        if (hh.equals("LF")) {
                            newMessageL.setLabel_15(app);
                        }
                        // Only the icon and key setters are inside this try. If one throws, the
                        // exception is discarded and the remaining checks for that token are
                        // skipped, and processing goes on with the next token.
                        try {
                            if (hh.equals("I0")) {
                                newMessageL.setIcona_0(app);
                            }

                            if (hh.equals("I1")) {
                                newMessageL.setIcona_1(app);
                            }

                            if (hh.equals("I2")) {
                                newMessageL.setIcona_2(app);
                            }

                            if (hh.equals("I3")) {
                                newMessageL.setIcona_3(app);
                            }

                            if (hh.equals("I4")) {
                                newMessageL.setIcona_4(app);
                            }

                            if (hh.equals("I5")) {
                                newMessageL.setIcona_5(app);
                            }

                            if (hh.equals("I6")) {
                                newMessageL.setIcona_6(app);
                            }

                            if (hh.equals("I7")) {
                                newMessageL.setIcona_7(app);
                            }

                            if (hh.equals("I8")) {
                                newMessageL.setIcona_8(app);
                            }

                            if (hh.equals("I9")) {
                                newMessageL.setIcona_9(app);
                            }

                            if (hh.equals("IA")) {
                                newMessageL.setIcona_10(app);
                            }

                            if (hh.equals("IB")) {
                                newMessageL.setIcona_11(app);
                            }

                            if (hh.equals("IC")) {
                                newMessageL.setIcona_12(app);
                            }

                            if (hh.equals("ID")) {
                                newMessageL.setIcona_13(app);
                            }

                            if (hh.equals("IE")) {
                                newMessageL.setIcona_14(app);
                            }

                            if (hh.equals("IF")) {
                                newMessageL.setIcona_15(app);
                            }

                            if (hh.equals("K0")) {
                                newMessageL.setKey_0(app);
                            }

                            if (hh.equals("K1")) {
                                newMessageL.setKey_1(app);
                            }

                            if (hh.equals("K2")) {
                                newMessageL.setKey_2(app);
                            }

                            if (hh.equals("K3")) {
                                newMessageL.setKey_3(app);
                            }

                            if (hh.equals("K4")) {
                                newMessageL.setKey_4(app);
                            }

                            if (hh.equals("K5")) {
                                newMessageL.setKey_5(app);
                            }

                            if (hh.equals("K6")) {
                                newMessageL.setKey_6(app);
                            }

                            if (hh.equals("K7")) {
                                newMessageL.setKey_7(app);
                            }

                            if (hh.equals("K8")) {
                                newMessageL.setKey_8(app);
                            }

                            if (hh.equals("K9")) {
                                newMessageL.setKey_9(app);
                            }

                            if (hh.equals("KA")) {
                                newMessageL.setKey_10(app);
                            }

                            if (hh.equals("KB")) {
                                newMessageL.setKey_11(app);
                            }

                            if (hh.equals("KC")) {
                                newMessageL.setKey_12(app);
                            }

                            if (hh.equals("KD")) {
                                newMessageL.setKey_13(app);
                            }
                        } catch (Exception exx) {

                        }
                    }
                }

                // Here tmp is the last token from the loop, or "" when there were none, in which
                // case the split returns nothing. Each 4-character group holds a 2-character tag
                // followed by a 2-character value. For "I0ABK1CD", the groups are "I0AB" and
                // "K1CD", which set icona_0 to "AB" and key_1 to "CD".
                Vector<String> allNumbers = Splitter.split(tmp, 4);

                // A last group shorter than 4 characters is skipped, so substring(2, 4) stays in
                // range. Values set here replace those set by the token loop above.
                for (int i = 0; i < allNumbers.size(); i++) {
                    tmp = allNumbers.get(i);
                    if (tmp.length() < 4) continue;

                    if (tmp.substring(0, 2).equals("I0")) {
                        newMessageL.setIcona_0(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I1")) {
                        newMessageL.setIcona_1(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I2")) {
                        newMessageL.setIcona_2(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I3")) {
                        newMessageL.setIcona_3(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I4")) {
                        newMessageL.setIcona_4(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I5")) {
                        newMessageL.setIcona_5(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I6")) {
                        newMessageL.setIcona_6(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I7")) {
                        newMessageL.setIcona_7(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I8")) {
                        newMessageL.setIcona_8(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("I9")) {
                        newMessageL.setIcona_9(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("IA")) {
                        newMessageL.setIcona_10(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("IB")) {
                        newMessageL.setIcona_11(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("IC")) {
                        newMessageL.setIcona_12(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("ID")) {
                        newMessageL.setIcona_13(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("IE")) {
                        newMessageL.setIcona_14(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("IF")) {
                        newMessageL.setIcona_15(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K0")) {
                        newMessageL.setKey_0(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K1")) {
                        newMessageL.setKey_1(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K2")) {
                        newMessageL.setKey_2(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K3")) {
                        newMessageL.setKey_3(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K4")) {
                        newMessageL.setKey_4(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K5")) {
                        newMessageL.setKey_5(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K6")) {
                        newMessageL.setKey_6(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K7")) {
                        newMessageL.setKey_7(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K8")) {
                        newMessageL.setKey_8(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("K9")) {
                        newMessageL.setKey_9(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("KA")) {
                        newMessageL.setKey_10(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("KB")) {
                        newMessageL.setKey_11(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("KC")) {
                        newMessageL.setKey_12(tmp.substring(2, 4));
                    }

                    if (tmp.substring(0, 2).equals("KD")) {
                        newMessageL.setKey_13(tmp.substring(2, 4));
                    }
                }
            }


        }
        return newMessageL;
    }


    /**
     * Reads the same header as parseAV100Packet, then reads at most two labels from the
     * L-delimited tokens. It returns null only for strings shorter than 6 characters.
     */
    public static AV100Packet parseAV100Packet250(byte[] buffer) {
        AV100Packet newMessageL = new AV100Packet();
        String parsedL = new String(buffer);

        if (parsedL.length() < 6) {
            return null;
        } else {

            newMessageL.setConn(parsedL.substring(0, 1));

            newMessageL.setWindow(parsedL.substring(2, 6));

            if (parsedL.length() > 6) {

                try {
                    // The text before the first "L" is skipped. A second token that starts with
                    // "0" means label 0 is present. For "C WWWWxL0abc#L1def#", the tokens are
                    // "0abc#" and "1def#". Each loses its first and last characters, giving
                    // label_0 "abc" and label_1 "def".
                    StringTokenizer st2 = new StringTokenizer(parsedL, "L");
                    st2.nextToken();
                    String pesonetto = st2.nextToken();
                    String aaa = pesonetto.substring(0, 1);
                    if (aaa.equals("0")) {
                        StringTokenizer etichetta1 = new StringTokenizer(parsedL, "L");
                        etichetta1.nextToken();
                        String tmp = etichetta1.nextToken().substring(1);
                        String kk = etichetta1.nextToken().substring(1);
                        newMessageL.setLabel_1(kk.substring(0, kk.length() - 1));
                        newMessageL.setLabel_0(tmp.substring(0, tmp.length() - 1));
                    } else {
                        StringTokenizer etichetta0 = new StringTokenizer(parsedL, "L");
                        etichetta0.nextToken();
                        String tmp = etichetta0.nextToken().substring(1);
                        newMessageL.setLabel_1(tmp.substring(0, tmp.length() - 1));
                        newMessageL.setLabel_0(null);
                    }

                } catch (Exception e) {
                    newMessageL.setLabel_0(null);
                    newMessageL.setLabel_1(null);
                }
            }
        }
        return newMessageL;
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" becomes "Hello". An
     * empty string throws StringIndexOutOfBoundsException from substring(0, 1).
     */
    public static String firstCap(String b) {
        return b.substring(0, 1).toUpperCase() + b.substring(1).toLowerCase();
    }

    /**
     * Pads by formatting the number 0 with a width equal to the missing length. For "42" with
     * length 5, the format is "%03d%s", which gives "00042". A string already at or over the
     * length is returned unchanged and is not truncated.
     */
    public static String leadingZeros(String s, int length) {
        String result;
        if (s.length() >= length) {
            result = s;
        } else {
            result = String.format("%0" + (length - s.length()) + "d%s", 0, s);
        }
        return result;
    }

    /**
     * Builds a non-cancelable dialog, so a back press or a touch outside does not dismiss it. The
     * caller must still call show(). A null button label leaves that button out. Each button
     * forwards its btn1 or btn2 string to KeyboardManager.sendKey with the given context.
     */
    public static AlertDialog showAlert(final Context context, String title, String message, String buttonPositive, String buttonNegative, final String btn1, final String btn2) {

        android.app.AlertDialog.Builder helpBuilder = new android.app.AlertDialog.Builder(context);
        helpBuilder.setTitle(title);
        helpBuilder.setMessage(message);

        if (buttonPositive != null) {
            helpBuilder.setPositiveButton(buttonPositive,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            KeyboardManager.sendKey(context, btn1);
                        }
                    });
        }

        if (buttonNegative != null) {
            helpBuilder.setNegativeButton(buttonNegative,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            KeyboardManager.sendKey(context, btn2);
                        }
                    });
        }
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.setCancelable(false);
        return helpDialog;
    }


    /**
     * Returns true for null, for an empty string, and for a string that trim() reduces to empty,
     * such as "  ".
     */
    public static boolean isBlank(String value) {
        return null == value || value.equals("") || value.trim().equals("");
    }

    /**
     * Below API 21 neither branch runs, so the method returns null. It also returns null when no
     * connected Wi-Fi network is found.
     */
    public static Network getConnectedWifiNetwork(Context ctx) {
        Network network = null;
        // API 21 to 28 returns the first Wi-Fi network in getAllNetworks order that reports connected.
        // API 29 and up returns the active network only if it has Wi-Fi transport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            for (Network net : cm.getAllNetworks()) {
                NetworkInfo netInfo = cm.getNetworkInfo(net);
                if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    network = net;
                    break;
                }
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities nwC = connectivityManager.getNetworkCapabilities(activeNetwork);
                // true when the active network is WiFi
                boolean isWifiConn = nwC.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                if (isWifiConn) network = activeNetwork;
            }
        }

        return network;
    }

    /**
     * Returns true as soon as a saved configuration with a matching SSID is found and the
     * disconnect, enable and reconnect calls have been made. This does not show that the
     * connection succeeded. It returns false when no saved configuration matches.
     */
    public static boolean connectWifiProfile(final Context ctx, final String ssid) {
        boolean done = false;
        WifiManager wifiManager = (WifiManager) ctx
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            if (config.SSID != null) {
                // WifiConfiguration stores the SSID of a normal network wrapped in double quotes,
                // so the plain name must be quoted before it is compared.
                if (config.SSID.equals("\"" + ssid + "\"")) {
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(config.networkId, true);
                    wifiManager.reconnect();
                    done = true;
                    break;
                }
            }
        }
        return done;
    }

    /**
     * Writes to the private preference file named by the app_name string resource, which every
     * getter here also reads. commit() writes synchronously and returns whether the write
     * succeeded.
     */
    public static Boolean setSharedParameter(Context context, String keyString, String valueString) {

        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        sharedPreferencesEditor.putString(keyString, valueString);
        return sharedPreferencesEditor.commit();
    }

    public static Boolean setSharedParameter(Context context, String keyString, Boolean value) {

        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        sharedPreferencesEditor.putBoolean(keyString, value);
        return sharedPreferencesEditor.commit();
    }

    /**
     * A key that is missing reads as false, so an unset key looks the same as one stored as false.
     * Use parameterBooleanExists to tell the two apart.
     */
    public static Boolean getBooleanSharedParameter(Context context, String keyString) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(keyString, false);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getStringSharedParameter(Context context, String keyString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString(keyString, null);
    }

    /**
     * contains() is true for a key of any stored type, not only for booleans.
     */
    public static boolean parameterBooleanExists(Context context, String keyString) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        return sharedPreferences.contains(keyString);
    }

    /**
     * Treats a key as present only when it holds a non-null string. SharedPreferences.getString
     * throws ClassCastException if the key holds another type, such as the boolean profile_ok.
     */
    public static boolean parameterStringExists(Context context, String keyString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString(keyString, null) != null;
    }

    /**
     * On API 14 and up this hides the navigation bar. On API 11 to 13 it sets low-profile mode.
     * Below API 11 it does nothing. Any exception from the window or view is discarded.
     */
    public static void removeKeyboard(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }

        catch (Exception e) {

        }
    }

    /**
     * The Gson output is parsed into a JsonObject and printed again, which yields compact JSON.
     * The message's locale is passed on for use as a cookie value.
     */
    public static PTMJsonWSResponse postRegisterMessage(String target, RegisterStartMessage registerMessage) throws IOException {
        Gson gson = new GsonBuilder()
                .create();

        String json = gson.toJson(registerMessage);

        return postJsonToUrl(target,
                new JsonParser().parse(json).getAsJsonObject().toString(),
                registerMessage.getLocale());

    }

    public static PTMJsonWSResponse postLoginMessage(String target, LoginMessage loginMessage) throws IOException {

        Gson gson = new GsonBuilder()
                .create();
        String json = gson.toJson(loginMessage);

        return postJsonToUrl(target,
                new JsonParser().parse(json).getAsJsonObject().toString(),
                loginMessage.getLocale());

    }

    /**
     * Opens a new connection for each call and sends the JSON as a POST with JSON headers and a
     * locale cookie. It returns null only when POST cannot be set. Other IOExceptions from
     * opening, writing or reading propagate to the caller.
     */
    public static PTMJsonWSResponse postJsonToUrl(String target, String json, String locale) throws IOException {

        Gson gsonLocal = new GsonBuilder()
                .create();

        URL url = new URL(target);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        String cookie = "locale=" + locale;

        try {
            httpConn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            return null;
        }

        httpConn.setRequestProperty("Accept", "application/json");
        httpConn.setRequestProperty("Content-Type", "application/json");
        httpConn.setRequestProperty("charset", "utf-8");
        httpConn.setRequestProperty("Cookie", cookie);

        // The Content-Length counts UTF-8 bytes, not characters, so "é" counts as 2. This matches
        // the bytes written below.
        httpConn.setRequestProperty("Content-Length", Integer.toString(json.getBytes("UTF-8").length));
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        httpConn.setDoOutput(true);

        // Send request
        byte[] outputInBytes = json.getBytes("UTF-8");
        OutputStream os = httpConn.getOutputStream();
        os.write(outputInBytes);
        os.close();

        // A non-2xx status makes getInputStream throw IOException. The connection is released
        // either way.
        try {
            InputStream is = httpConn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            // Only the first line of the body is read and parsed. An empty body gives a null line,
            // and Gson returns null for null input.
            String line = rd.readLine();
            rd.close();

            return gsonLocal.fromJson(line, PTMJsonWSResponse.class);
        } finally {
            httpConn.disconnect();
        }

    }

    /**
     * On API 23 and up, this registers a callback for networks that have all the given
     * capabilities and transports. Each time one becomes available, the whole process is bound to
     * it, so later sockets go through that network. The callback stays registered, and an
     * IllegalStateException from binding is discarded. Below API 23 it does nothing.
     */
    public static void alwaysPreferNetworksWith(Context context, int[] capabilities, int[] transports) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkRequest.Builder request = new NetworkRequest.Builder();
            for (int capability : capabilities) {
                request.addCapability(capability);
            }
            for (int transport : transports) {
                request.addTransportType(transport);
            }
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            connectivityManager.registerNetworkCallback(request.build(),
                    new ConnectivityManager.NetworkCallback() {

                        // Use the new network when available
                        @Override
                        public void onAvailable(Network network) {
                            try {
                                connectivityManager.bindProcessToNetwork(network);

                            } catch (IllegalStateException e) {

                            }
                        }
                    });
        }
    }

    /**
     * Returns the first network in getAllNetworks order whose NetworkInfo type equals
     * transports[0], or null if none matches. The transports array must have at least one element
     * once any network exists, or indexing it throws.
     */
    public static Network getNetwork(Context context, int[] capabilities, int[] transports) {
        NetworkRequest.Builder request = new NetworkRequest.Builder();
        for (int capability : capabilities) {
            request.addCapability(capability);
        }
        for (int transport : transports) {
            request.addTransportType(transport);
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network rNet = null;
        for (Network net: connectivityManager.getAllNetworks()) {
            if (connectivityManager.getNetworkInfo(net).getType() == transports[0]){
                rNet = net;
                break;
            }
        }
        return rNet;
    }
}
