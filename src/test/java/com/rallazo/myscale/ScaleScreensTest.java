/*
 * Checks each scale screen on its own, without the link running. The screen is opened with a
 * random_id extra, and lines are broadcast to it as AV100Pkt scoped to the app's package. Each
 * test waits until a view shows the new weight, then reads texts, text sizes in dp, visibility and
 * the drawable resource behind each icon. Other tests cover closing the scale's alert dialog on
 * the next window, the receiver thread named ht on pause and resume, and the empty screen keeping
 * its place while its menu is open.
 */
package com.rallazo.myscale;

import static com.rallazo.myscale.ScaleLinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Each scale screen shows the lines the protocol service rebroadcasts as AV100Pkt, and the top
 * bar's user-connection icon follows the conn flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleScreensTest {

    private static final String E = "\u0017"; // the scale's field separator
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScaleLinkTest.resetScaleState(app);
    }

    @After
    public void tearDown() throws Exception {
        ScaleLinkTest.resetScaleState(app);
    }

    /**
     * L1 is split into recipe number and name at the colon. Only the text after the equals sign in
     * L2 and L3 is shown, and L4 is trimmed. With the mid-bar labels present the weight is 55 dp,
     * and without them it is 70 dp.
     */
    @Test
    public void totalWeightShowsWeightRecipeMidBarStatusAndIcons() throws Exception {
        Activity a = open(TotalWeightActivity.class);
        send("1 0000P 123.4L0TOTAL" + E + "L112:CORN MIX" + E + "L2WEIGHT=1500" + E + "L3RATION=25.5" + E
                + "L4 40 " + E + "L5kg" + E + "L6TARE" + E + "L7NET" + E + "L8GROSS" + E + "L912:30" + E
                + "I006I109I20A0000");
        waitFor(() -> text(a, R.id.weight_display_txt).equals("123.4"), 5000, true);
        assertEquals(55f, sizeDp(a, R.id.weight_display_txt), 0.1f);
        assertEquals("Total", text(a, R.id.total_txt));
        assertEquals("12:", text(a, R.id.recipe_number_txt));
        assertEquals("CORN MIX", text(a, R.id.recipe_name_txt));
        assertEquals("kg", text(a, R.id.weight_unit_txt));
        assertEquals("1500", text(a, R.id.mid_status_weight_txt));
        assertEquals("25.5", text(a, R.id.mid_status_ration_txt));
        assertEquals("40", text(a, R.id.mid_status_animals_txt));
        assertEquals("TARE NET GROSS 12:30", text(a, R.id.status_bottom_text_0) + " " + text(a, R.id.status_bottom_text_1)
                + " " + text(a, R.id.status_bottom_text_2) + " " + text(a, R.id.status_top_text_2));
        // Groups I0, I1 and I2 in the icon token set status icons 0, 1 and 2.
        assertEquals(R.drawable.top_cut_off, icon(a, R.id.status_icon_0));
        assertEquals(R.drawable.error_on, icon(a, R.id.status_icon_1));
        assertEquals(R.drawable.usb_on, icon(a, R.id.status_icon_2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mid_status_bar_fragment).getVisibility());
        // Conn 1 leaves the user-connection icon empty.
        assertNull(((ImageView) a.findViewById(R.id.user_conn_img)).getDrawable());

        // without the mid bar's labels the bar and the recipe name are hidden; conn 0 raises the alarm
        send("0 0000P 99L0TOTAL" + E + "L17:HAY");
        waitFor(() -> text(a, R.id.weight_display_txt).equals("99"), 5000, true);
        assertEquals(70f, sizeDp(a, R.id.weight_display_txt), 0.1f);
        assertEquals("HAY", text(a, R.id.recipe_name_txt));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mid_status_bar_fragment).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recipe_name_txt).getVisibility());
        assertEquals(R.drawable.user_alarm, icon(a, R.id.user_conn_img));
    }

    @Test
    public void partialWeightShowsNetAndTotalWeights() throws Exception {
        Activity a = open(PartialWeightActivity.class);
        send("0 0010P 12.5 130.25L0PARTIAL" + E + "L1kg" + E + "L2TOTAL" + E + "I007I20A0000");
        waitFor(() -> text(a, R.id.weight_display_txt).equals("12.5"), 5000, true);
        assertEquals(70f, sizeDp(a, R.id.weight_display_txt), 0.1f);
        assertEquals("130.25", text(a, R.id.total_weight_display_txt));
        assertEquals(25f, sizeDp(a, R.id.total_weight_display_txt), 0.1f);
        assertEquals("Partial", text(a, R.id.partial_txt));
        assertEquals("kg", text(a, R.id.weight_unit_txt));
        assertEquals("Total", text(a, R.id.total_txt));
        assertEquals(R.drawable.top_cut_in, icon(a, R.id.status_icon_0));
        assertEquals(R.drawable.usb_on, icon(a, R.id.status_icon_2));
        // Conn 0 shows the alarm icon here too.
        assertEquals(R.drawable.user_alarm, icon(a, R.id.user_conn_img));
    }

    @Test
    public void loadShowsWeightTankRecipeComponentAndSpinsTheLoadingIcon() throws Exception {
        Activity a = open(LoadActivity.class);
        send("1 0100P 1250 3400L1 7" + E + "L2SILAGE" + E + "L3 2" + E + "L4CORN" + E + "L5LOADING" + E
                + "L6 45 KG" + E + "L7kg" + E + "L8RECIPE" + E + "L9COMPONENT" + E + "LATOTAL" + E + "LBBANKS 3" + E
                + "I010I11A0000");
        waitFor(() -> text(a, R.id.weight_display_txt).equals("1250"), 5000, true);
        assertEquals("3400", text(a, R.id.total_weight_display_txt));
        assertEquals("7 SILAGE 2 CORN", text(a, R.id.recipe_number_txt) + " " + text(a, R.id.recipe_name_txt)
                + " " + text(a, R.id.component_number_txt) + " " + text(a, R.id.component_name_txt));
        assertEquals("Loading", text(a, R.id.title_1_txt));
        assertEquals("45 kg", text(a, R.id.status_top_text_0) + " " + text(a, R.id.status_bottom_text_0));
        assertEquals("kg Recipe Component Total Banks 3", text(a, R.id.load_weight_unit_txt) + " "
                + text(a, R.id.recipe_label_txt) + " " + text(a, R.id.component_label_txt) + " "
                + text(a, R.id.total_txt) + " " + text(a, R.id.status_bottom_text_2));
        assertEquals(R.drawable.loading, icon(a, R.id.status_icon_0));
        assertEquals(R.drawable.white_cow_icon, icon(a, R.id.status_icon_2));
        // The loading icon has an animation attached while it spins.
        assertNotNull(a.findViewById(R.id.status_icon_0).getAnimation());
        assertNull(((ImageView) a.findViewById(R.id.user_conn_img)).getDrawable());

        // another icon code stops the spin
        send("1 0100P 1250 3400L1 7" + E + "I00D0000");
        waitFor(() -> icon(a, R.id.status_icon_0) == R.drawable.pause, 5000, true);
        // The animation stays attached, but its start time is Long.MIN_VALUE, which is what a
        // cancelled Animation has.
        assertEquals(Long.MIN_VALUE, a.findViewById(R.id.status_icon_0).getAnimation().getStartTime());
    }

    @Test
    public void unloadShowsWeightTotalRecipeAndGroup() throws Exception {
        Activity a = open(UnloadActivity.class);
        send("0 0110P 820 5600L1 3" + E + "L2DAIRY" + E + "L3 1" + E + "L4COWS A" + E + "L5Unloading" + E
                + "L6BANK 2" + E + "L7kg" + E + "L8RECIPE" + E + "L9GROUP" + E + "LATOTAL" + E + "LBBANKS 1" + E
                + "I00E0000");
        waitFor(() -> text(a, R.id.weight_display_txt).equals("820"), 5000, true);
        assertEquals("5600", text(a, R.id.total_weight_display_txt));
        assertEquals("3 DAIRY 1 COWS A", text(a, R.id.recipe_number_txt) + " " + text(a, R.id.recipe_name_txt)
                + " " + text(a, R.id.group_number_txt) + " " + text(a, R.id.group_name_txt));
        assertEquals("Unloading BANK 2 kg", text(a, R.id.title_1_txt) + " " + text(a, R.id.status_bottom_text_0)
                + " " + text(a, R.id.unload_weight_unit_txt));
        assertEquals("Recipe Group Total Banks 1", text(a, R.id.recipe_label_txt) + " " + text(a, R.id.group_label_txt)
                + " " + text(a, R.id.total_txt) + " " + text(a, R.id.status_bottom_text_2));
        assertEquals(R.drawable.stop, icon(a, R.id.status_icon_0));
        assertEquals(R.drawable.user_alarm, icon(a, R.id.user_conn_img));
    }

    @Test
    public void loadUnload250OpensTheKeyboardAndFollowsTheConnFlag() throws Exception {
        Activity a = open(LoadUnload250Activity.class);
        assertEquals(PTMKeyboardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        send("0 0300L0CARICO" + E + "L1250.5" + E);
        waitFor(() -> icon(a, R.id.user_conn_img) == R.drawable.user_alarm, 5000, true);
        send("1 0300L0CARICO" + E + "L1250.5" + E);
        waitFor(() -> ((ImageView) a.findViewById(R.id.user_conn_img)).getDrawable() == null, 5000, true);
    }

    @Test
    public void totalWeightDrawsTheWifiIconInItsOwnPlace() throws Exception {
        Activity a = open(TotalWeightActivity.class);
        send("1 0000P 99L0TOTAL" + E + "L17:HAY" + E + "I006I20AI3010000");
        waitFor(() -> icon(a, R.id.status_icon_0) == R.drawable.top_cut_off, 5000, true);
        assertEquals(R.drawable.usb_on, icon(a, R.id.status_icon_2));
        assertEquals(R.drawable.wifi_2, icon(a, R.id.status_icon_3));
    }

    @Test
    public void totalWeightShowsTheMidBarAndRecipeNameAgainOnceItsLabelsAreBack() throws Exception {
        Activity a = open(TotalWeightActivity.class);
        send("1 0000P 99L0TOTAL" + E + "L17:HAY" + E + "I0060000");
        waitFor(() -> text(a, R.id.weight_display_txt).equals("99"), 5000, true);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.mid_status_bar_fragment).getVisibility());
        send("1 0000P 100L0TOTAL" + E + "L17:HAY" + E + "L2W=1500" + E + "L3R=20" + E + "L4 40" + E + "I0060000");
        waitFor(() -> text(a, R.id.weight_display_txt).equals("100"), 5000, true);
        assertEquals("1500", text(a, R.id.mid_status_weight_txt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mid_status_bar_fragment).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.recipe_name_txt).getVisibility());
    }

    /**
     * For each screen, an alert line in window 0200 opens a dialog built from L0 to L3. A line in
     * the screen's own window must then close it.
     */
    @Test
    public void eachScreenDismissesTheScaleAlertOnItsNextWindow() throws Exception {
        Object[][] screens = {{LoadActivity.class, "0100"}, {UnloadActivity.class, "0110"},
                {TotalWeightActivity.class, "0000"}, {PartialWeightActivity.class, "0010"}, {EmptyActivity.class, "0000"}};
        AlertDialog previous = null;
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<Activity> screen = (Class<Activity>) s[0];
            ActivityController<Activity> c = Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
            send("1 0200P 0L0OVERLOAD" + E + "L1Weight over the limit" + E + "L2ESC" + E + "L3OK" + E + "I0060000");
            // Passing the dialog from the previous screen keeps this call from returning that
            // dialog.
            AlertDialog alert = ScaleLinkTest.nextAlert(previous);
            send("1 " + s[1] + "P 5L0X" + E + "I0060000");
            waitFor(() -> !alert.isShowing(), 5000, true);
            // dismissed, not only hidden: no window of it is left when the screen ends
            assertFalse(screen.getSimpleName(), alert.getWindow().getDecorView().isAttachedToWindow());
            c.pause().stop().destroy();
            previous = alert;
        }
    }

    @Test
    public void weightScreensEndTheirReceiverThreadWhenPausedAndStartOneOnResume() throws Exception {
        // Counts the live receiver threads named ht across the JVM. Pausing must end one thread,
        // and resuming must start one that receives lines again.
        for (Class<? extends Activity> screen : Arrays.asList(TotalWeightActivity.class, PartialWeightActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
            int running = receiverThreads();
            c.pause();
            // The thread ends on its own time after pause, so its end is polled for. The count
            // after resume is checked at once.
            waitFor(() -> receiverThreads() == running - 1, 5000, true);
            c.resume();
            assertEquals(running, receiverThreads());
            send("1 0000P 77L0TOTAL" + E + "I0060000");
            waitFor(() -> text(c.get(), R.id.weight_display_txt).equals("77"), 5000, true);
            c.pause().stop().destroy();
        }
    }

    @Test
    public void theEmptyScreenStaysWhileItsMenuIsOpen() {
        ActivityController<EmptyActivity> c = Robolectric.buildActivity(EmptyActivity.class).setup();
        c.get().openOptionsMenu();
        ScaleLinkTest.idle();
        c.windowFocusChanged(false); // the menu takes the focus
        assertFalse(c.get().isFinishing());
    }

    // ---- helpers ----

    private static int receiverThreads() {
        int n = 0;
        // Threads from other tests that are still alive with this name would be counted too, so
        // only the change in the count is compared.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("ht") && t.isAlive()) n++;
        return n;
    }

    private <T extends Activity> T open(Class<T> screen) {
        // as the protocol service opens the screen of the scale's window
        Intent i = new Intent(app, screen).putExtra("random_id", "A1B2");
        // setup takes the screen through create, start and resume, so its receiver is registered
        // before any send.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private void send(String line) {
        // as the protocol service rebroadcasts each line
        app.sendBroadcast(new Intent("AV100Pkt").putExtra("message", line).setPackage(app.getPackageName()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static float sizeDp(Activity a, int id) {
        // Pixels divided by the display density give dp. For example, 110 px at density 2.0 is 55
        // dp.
        return ((TextView) a.findViewById(id)).getTextSize() / a.getResources().getDisplayMetrics().density;
    }

    static int icon(Activity a, int id) {
        ImageView v = a.findViewById(id);
        // Gives the resource id the drawable was created from, or 0 when the view has no drawable,
        // so it can be compared with R.drawable ids.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
