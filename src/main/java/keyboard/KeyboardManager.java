/*
 * Holds the string codes for the device keys and passes key presses to the rest of the app as
 * broadcasts. sendKey logs the code and sends an intent whose action is KEY_PRESS_BCAST_MESSAGE,
 * with the code attached. It then vibrates briefly for any code except NO_BUTTON. Receivers can
 * tell keys apart only by comparing these string values, so two constants with equal values reach
 * them as one key.
 */
package keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.rallazo.stuff.DebugManager;

public class KeyboardManager {

    /**
     * This is the intent action; a receiver must register for exactly this string to get key
     * events.
     */
    public final static String KEY_PRESS_BCAST_MESSAGE = "AV100KeyPresssed";

    /**
     * This is the only code that sendKey broadcasts without vibrating.
     */
    public final static String NO_BUTTON = "000000000";

    public final static String SEND_SCREEN = "F00000001";

    public final static String T_CLEAR = "000000001";

    public final static String PRINT = "000001000";

    public final static String ZERO = "000000002";

    public final static String CARICO = "000000004";

    public final static String SCARICO = "000000008";

    public final static String MINUS = "000010000";

    public final static String PLUS = "000020000";

    public final static String IN = "000000010";

    public final static String OUT = "000000020";

    public final static String LEFT = "000000200";

    public final static String RIGHT = "000000800";

    public final static String UP = "000000080";

    public final static String DOWN = "000002000";

    public final static String ENTER = "000000400";

    public final static String MENU = "000000040";

    public final static String BLOC = "000004000";

    public final static String ESC = "000000100";

    public final static String FUNZIONE_1 = "000040000";

    public final static String FUNZIONE_2 = "000008000";

    public final static String FUNZIONE_3 = "000100000";

    public final static String FUNZIONE_4 = "000200000";

    public final static String FUNZIONE_5 = "000400000";

    public final static String FUNZIONE_6 = "000800000";

    public final static String FUNZIONE_7 = "001000000";

    public final static String FUNZIONE_8 = "002000000";

    public final static String FUNZIONE_9 = "004000000";

    public final static String FUNZIONE_10 = "008000000";

    public final static String FUNZIONE_11 = "010000000";

    public final static String FUNZIONE_12 = "020000000";

    public final static String FUNZIONE_13 = "040000000";

    public final static String FUNZIONE_14 = "080000000";

    /**
     * These single-character codes are separate from the nine-character codes above. sendKey
     * treats them like any code other than NO_BUTTON, so sending one also vibrates.
     */
    public final static String T = "T";

    public final static String P0 = "0";

    public final static String P1 = "1";

    public final static String P2 = "2";

    public final static String P3 = "3";

    public final static String P4 = "4";

    public final static String P5 = "5";

    public final static String P6 = "6";

    public final static String P7 = "7";

    public final static String P8 = "8";

    public final static String P9 = "9";

    public final static String PA = "A";

    public final static String PB = "B";

    public final static String PC = "C";

    public final static String PD = "D";

    public final static String PE = "E";

    public final static String PF = "F";

    /**
     * PAGE has the same value as FUNZIONE_2, so a receiver that compares strings cannot tell these
     * two apart.
     */
    public final static String PAGE = "000008000";

    /**
     * The broadcast goes out for every code, NO_BUTTON included. The code travels in the "message"
     * extra. keyCode must be non-null, or the check after sending throws.
     */
    public static void sendKey(Context context, String keyCode) {
        DebugManager.v("KeyboardManager", "Key pressed "  + keyCode);
        Intent i = new Intent(KEY_PRESS_BCAST_MESSAGE);
        i.putExtra("message", keyCode);
        context.sendBroadcast(i);
        // The broadcast has already gone out, so skipping vibration for NO_BUTTON changes only the
        // feedback, not the delivery.
        if (!keyCode.equals(NO_BUTTON)) {
            Vibrator vi = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // This is an 80 millisecond pulse from the system vibrator service.
            vi.vibrate(80L);
        }
    }

}
