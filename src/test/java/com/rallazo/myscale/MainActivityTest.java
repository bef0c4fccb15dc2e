/*
 * Robolectric tests of the start screen. They cover the welcome texts and the defaults written on
 * first start, the runtime permission prompt with both answers, and how the login and registration
 * screens return to the start screen on back. Before each MainActivity is built, permissions are
 * granted through the application's shadow, because which layout appears depends on what is
 * already granted. The register, login and permission-granted paths each finish the start screen
 * after starting the next screen or service.
 */
package com.rallazo.myscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.rallazo.jobs.PTMWiFiScaleService;
import com.rallazo.stuff.UtilitiesGeneral;
import com.rallazo.wellcome.LoginActivity;
import com.rallazo.wellcome.RegisterActivity;
import com.rallazo.wellcome.RegistrationOkActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Seven permissions. The first four are the ones granted at install. Indexes 4 to 6 are coarse
     * location, fine location and external storage, and the start screen requests those at
     * runtime.
     */
    static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void firstStartShowsWelcomeAndRegisterOpensRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        // With all seven granted, no prompt is shown and the welcome layout appears straight after
        // setup.
        shadowOf(app).grantPermissions(RUNTIME_PERMISSIONS);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Login", ((TextView) main.findViewById(R.id.login_txt)).getText().toString());
        assertEquals("or", ((TextView) main.findViewById(R.id.or_txt)).getText().toString());
        TextView register = main.findViewById(R.id.register_txt);
        assertEquals("Register", register.getText().toString());

        // A first start writes the defaults: init_ok is present, profile_ok is false, and the AP
        // name and network password are set.
        assertNotNull(UtilitiesGeneral.getStringSharedParameter(app, "init_ok"));
        assertFalse(UtilitiesGeneral.getBooleanSharedParameter(app, "profile_ok"));
        assertEquals("MyScale", UtilitiesGeneral.getStringSharedParameter(app, "ap_name"));
        assertEquals("123456789", UtilitiesGeneral.getStringSharedParameter(app, "network_password"));

        // Back asks before exiting, and the negative button leaves the activity running.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ask_exit), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());

        // Tapping Register starts RegisterActivity and finishes the start screen.
        register.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionPromptDeniedStaysEmptyAllowedGoesToScan() {
        Application app = RuntimeEnvironment.getApplication();
        // a phone grants the normal permissions at install; location and storage are asked for
        shadowOf(app).grantPermissions(Arrays.copyOfRange(RUNTIME_PERMISSIONS, 0, 4));
        // The same flow runs twice, denied and then granted. Each round builds a new MainActivity
        // and clears the shadow's started lists, so the assertions see only what that answer
        // caused.
        for (int answer : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            // Only the three missing permissions are requested. The welcome layout is not inflated
            // while waiting, so login_txt is not found.
            assertEquals(Arrays.asList(RUNTIME_PERMISSIONS).subList(4, 7), Arrays.asList(asked.requestedPermissions));
            assertNull(main.findViewById(R.id.login_txt));
            shadowOf(app).clearStartedServices();
            shadowOf(app).clearNextStartedActivities();

            // Every requested permission gets the same answer. The results array must match
            // requestedPermissions in length.
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, answer);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);

            // Denied shows the permission_denied toast and starts nothing. Granted starts
            // PTMWiFiScaleService and LoadingActivity and finishes the start screen.
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(app).getNextStartedService());
                assertNull(shadowOf(app).getNextStartedActivity());
                assertFalse(main.isFinishing());
            } else {
                assertEquals(PTMWiFiScaleService.class.getName(),
                        shadowOf(app).getNextStartedService().getComponent().getClassName());
                assertEquals(LoadingActivity.class.getName(),
                        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                assertTrue(main.isFinishing());
            }
        }
    }

    @Test
    public void loginOpensFromWelcomeAndBackReturnsToStart() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RUNTIME_PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping Login starts LoginActivity and finishes the start screen, in the same way as the
        // register path.
        main.findViewById(R.id.login_txt).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Each of the three screens starts MainActivity on back and finishes itself.
        for (Class<? extends Activity> screen : Arrays.asList(
                LoginActivity.class, RegisterActivity.class, RegistrationOkActivity.class)) {
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            shown.onBackPressed();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(shown.isFinishing());
        }
    }
}
