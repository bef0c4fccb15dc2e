/*
 * Drives the welcome screens (login, lost password, register, registration done) through
 * Robolectric and runs the login and register IntentServices against a local PortalStandIn. The
 * static UtilitiesGeneral.portal_address is pointed at it before each test and restored after, so
 * every portal call the jobs make goes there. The helpers mirror what a phone does: logIn and fill
 * type into the views and click. They then read the started service and activity from the shadow
 * application's queues, and run executes a service's onHandleIntent to completion before the test
 * reads the next queued screen. Shared preferences carry the result (profile_ok, username) between
 * steps.
 */
package com.rallazo.wellcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallazo.jobs.DoLoginService;
import com.rallazo.jobs.DoRegisterService;
import com.rallazo.jobs.PTMWiFiScaleService;
import com.rallazo.messages.RegisterStartMessage;
import com.rallazo.myscale.LoadingActivity;
import com.rallazo.myscale.MainActivity;
import com.rallazo.myscale.R;
import com.rallazo.myscale.SpinnerActivity;
import com.rallazo.stuff.UtilitiesGeneral;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PortalStandIn;

/** Login, lost password and register jobs, with the portal stand-in where the portal is asked. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PortalStandIn portal = new PortalStandIn();
    /**
     * Holds the address in use before the test, so stopPortal can put it back; as a static field
     * it would otherwise keep the local port for later tests in the same JVM.
     */
    private String realPortal;

    @Before
    public void startPortal() throws Exception {
        realPortal = UtilitiesGeneral.portal_address;
        // start() returns the base address; the jobs append paths to it, such as
        // OrmaJService.php?action=RegisterUserStart below.
        UtilitiesGeneral.portal_address = portal.start();
    }

    @After
    public void stopPortal() {
        portal.stop();
        UtilitiesGeneral.portal_address = realPortal;
    }

    @Test
    public void demoLoginSavesProfileAndLaterStartSkipsWelcome() throws Exception {
        // Every permission the manifest requests is granted before any screen is built, so nothing
        // in this flow waits on a runtime permission answer.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drops services queued during setup, so the getNextStartedService calls that follow see
        // only what the login starts.
        shadowOf(app).clearStartedServices();

        logIn(login, "demo@vendor-beta.example", "password");

        assertTrue(UtilitiesGeneral.getBooleanSharedParameter(app, "profile_ok"));
        assertEquals("demo@vendor-beta.example", UtilitiesGeneral.getStringSharedParameter(app, "username"));
        // The username is kept after login, but the password entry reads back as the empty string.
        assertEquals("", UtilitiesGeneral.getStringSharedParameter(app, "password")); // not kept
        assertStarted(LoadingActivity.class, shadowOf(app).getNextStartedActivity());
        assertStarted(PTMWiFiScaleService.class, shadowOf(app).getNextStartedService());

        // With profile_ok now true, a fresh MainActivity shows no login text. It starts the scale
        // service and LoadingActivity and finishes itself.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(later.findViewById(R.id.login_txt));
        assertStarted(PTMWiFiScaleService.class, shadowOf(app).getNextStartedService());
        assertStarted(LoadingActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(later.isFinishing());
    }

    @Test
    public void portalWrongPasswordReopensLoginWithPortalMessage() throws Exception {
        // Registers the account through the portal's own register endpoint, posting the password
        // as md5 of md5 of the right password, so the login below differs from a valid one only in
        // the typed password.
        RegisterStartMessage known = new RegisterStartMessage();
        known.setEmail("known@example.org");
        known.setPassword(UtilitiesGeneral.md5(UtilitiesGeneral.md5("right password")));
        UtilitiesGeneral.postRegisterMessage(
                UtilitiesGeneral.portal_address + "OrmaJService.php?action=RegisterUserStart", known);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, "known@example.org", "wrong password");

        // A refused login does not stay on the spinner. It queues a new LoginActivity intent, and
        // profile_ok stays false.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertStarted(LoginActivity.class, again);
        assertFalse(UtilitiesGeneral.getBooleanSharedParameter(app, "profile_ok"));
        // The message and both typed fields are checked only after windowFocusChanged(true),
        // because the reopened screen is only complete once it has the focus.
        LoginActivity shown = Robolectric.buildActivity(LoginActivity.class, again).setup()
                .windowFocusChanged(true).get();
        assertEquals("Wrong email or password", text(shown, R.id.login_message_txt));
        assertEquals("known@example.org", text(shown, R.id.login_email_edt));
        assertEquals("wrong password", text(shown, R.id.login_password_edt));
    }

    @Test
    public void lostPasswordAsksThePhoneToOpenThePortal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_password_lost_txt).performClick();
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The browser intent carries portal_address as it stands, here the local address set in
        // startPortal.
        assertEquals(UtilitiesGeneral.portal_address, browse.getDataString());
    }

    @Test
    public void registerChecksEachShowTheirDialogAndStartNothing() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String pw = "password1";
        // Columns: email, password, confirmation, terms checked, privacy checked, expected dialog
        // message. The rows cover, in turn: an empty email, one without '@', an empty password, a
        // 5-character password under the 8 minimum, a mismatched confirmation, then each checkbox
        // left unchecked, and both unchecked boxes give the same message.
        Object[][] refused = {
                {"", pw, pw, true, true, "A valid email is required"},
                {"user.example.org", pw, pw, true, true, "A valid email is required"},
                {"u@example.org", "", "", true, true, "A valid password is required"},
                {"u@example.org", "short", "short", true, true, "The password must have at least 8 characters"},
                {"u@example.org", pw, "password2", true, true, "Passwords not matching"},
                {"u@example.org", pw, pw, false, true, "You must check Terms & conditions and Privacy policy first"},
                {"u@example.org", pw, pw, true, false, "You must check Terms & conditions and Privacy policy first"}};
        shadowOf(app).clearStartedServices();
        for (Object[] form : refused) {
            fill(register, (String) form[0], (String) form[1], (String) form[2], (Boolean) form[3], (Boolean) form[4]);
            // Each refused form must show a dialog with its own message. It is dismissed before
            // the next row so only one is open, and no service, no screen and no finish may
            // follow.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(form[5], shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            assertNull(shadowOf(app).getNextStartedService());
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(register.isFinishing());
        }
    }

    @Test
    public void registerThenOkReturnsToStartThenPortalLoginWorksAndEmailCannotRegisterTwice() {
        shadowOf(app).clearStartedServices();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "new@example.org", "new password", "new password", true, true);
        // A valid form starts DoRegisterService with the locale extra "en", matching Robolectric's
        // default English locale. It then starts LoadingActivity and finishes the register screen.
        Intent post = shadowOf(app).getNextStartedService();
        assertStarted(DoRegisterService.class, post);
        assertEquals("en", post.getStringExtra("locale"));
        assertStarted(LoadingActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(register.isFinishing());
        // Only now does the register job reach the portal; until run, the intent is only queued.
        run(DoRegisterService.class, post);

        // A successful registration opens RegistrationOkActivity, and its OK goes back to
        // MainActivity and finishes.
        Intent ok = shadowOf(app).getNextStartedActivity();
        assertStarted(RegistrationOkActivity.class, ok);
        RegistrationOkActivity done = Robolectric.buildActivity(RegistrationOkActivity.class, ok).setup().get();
        done.findViewById(R.id.register_ok_ok_txt).performClick();
        assertStarted(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(done.isFinishing());

        // The account just created through the app can log in, which also proves the portal stored
        // it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "new@example.org", "new password");
        assertTrue(login.isFinishing());
        assertTrue(UtilitiesGeneral.getBooleanSharedParameter(app, "profile_ok"));
        assertStarted(LoadingActivity.class, shadowOf(app).getNextStartedActivity());
        assertStarted(PTMWiFiScaleService.class, shadowOf(app).getNextStartedService());

        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Registering the same email again goes through the same service but comes back to
        // RegisterActivity. The portal's message is shown and the email is refilled from the new
        // intent.
        fill(register, "new@example.org", "other password", "other password", true, true);
        assertStarted(LoadingActivity.class, shadowOf(app).getNextStartedActivity());
        run(DoRegisterService.class, shadowOf(app).getNextStartedService());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertStarted(RegisterActivity.class, again);
        RegisterActivity shown = Robolectric.buildActivity(RegisterActivity.class, again).setup()
                .windowFocusChanged(true).get();
        assertEquals("This email is already registered", text(shown, R.id.register_message_txt));
        assertEquals("new@example.org", text(shown, R.id.register_email_edt));

        // what the user types next stays when a check's dialog closes and the focus comes back
        fill(shown, "other@example.org", "short", "short", true, true);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Stands in for the focus returning to the screen after the dialog closes. The fields must
        // keep what was typed, not be reset from the intent's values.
        shown.onWindowFocusChanged(true);
        assertEquals("other@example.org", text(shown, R.id.register_email_edt));
        assertEquals("short", text(shown, R.id.register_password_edt));

        UtilitiesGeneral.portal_address = "http://127.0.0.1:1/"; // the portal can't be reached
        // Reuses the first, valid post intent, so the only change from the successful run is the
        // unreachable address; the job still reopens RegisterActivity.
        run(DoRegisterService.class, post);
        assertStarted(RegisterActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void conditionsAndPrivacyLinksCloseTheRegisterScreen() {
        // The terms and privacy links each finish the register screen; a fresh screen is built for
        // each link.
        for (int link : new int[] {R.id.register_conditions_txt, R.id.register_privacy_txt}) {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            register.findViewById(link).performClick();
            assertTrue(register.isFinishing());
        }
    }

    /** Types the login, clicks Login (spinner meanwhile) and runs the login service as the phone would. */
    private void logIn(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.login_email_edt)).setText(email);
        ((TextView) login.findViewById(R.id.login_password_edt)).setText(password);
        login.findViewById(R.id.login_login_txt).performClick();
        // Services and activities are separate queues, so the click must have put DoLoginService
        // on one and SpinnerActivity on the other.
        Intent service = shadowOf(app).getNextStartedService();
        assertStarted(DoLoginService.class, service);
        assertStarted(SpinnerActivity.class, shadowOf(app).getNextStartedActivity());
        // The spinner stays queued while the job runs; the screen the job opens afterwards is the
        // next activity the caller reads.
        run(DoLoginService.class, service);
    }

    private static void fill(RegisterActivity register, String email, String password, String confirm,
            boolean terms, boolean privacy) {
        ((TextView) register.findViewById(R.id.register_email_edt)).setText(email);
        ((TextView) register.findViewById(R.id.register_password_edt)).setText(password);
        ((TextView) register.findViewById(R.id.register_password_confirm_edt)).setText(confirm);
        ((CheckBox) register.findViewById(R.id.register_terms_chk)).setChecked(terms);
        ((CheckBox) register.findViewById(R.id.register_privacy_chk)).setChecked(privacy);
        // The click comes last, after all five fields are set, so the activity's checks see the
        // whole form.
        register.findViewById(R.id.register_register_txt).performClick();
    }

    /** onHandleIntent on the service's own thread, as on a phone; waits until it stops itself. */
    private static void run(Class<? extends IntentService> service, Intent intent) {
        // create() alone does not run the job; onStartCommand hands the intent to the
        // IntentService's worker thread, which runs onHandleIntent and then calls stopSelf with
        // start id 1.
        ServiceController<? extends IntentService> controller = Robolectric.buildService(service, intent).create();
        IntentService running = controller.get();
        running.onStartCommand(intent, 0, 1);
        long deadline = System.currentTimeMillis() + 15_000;
        // Polls until the service has stopped itself, idling the main looper on each pass so work
        // the job posts to the main thread runs. After 15 seconds the assertion fails with the
        // service's name.
        while (!shadowOf(running).isStoppedBySelf()) {
            assertTrue(service.getSimpleName() + " did not finish", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        controller.destroy(); // as the phone does with a stopped service: ends its thread
        // A last idle runs whatever destroy and the job's end left on the main looper, before the
        // caller reads the queued activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStarted(Class<?> expected, Intent started) {
        // A null intent, when nothing was started, ends the test with a NullPointerException
        // rather than this assertion's message.
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
