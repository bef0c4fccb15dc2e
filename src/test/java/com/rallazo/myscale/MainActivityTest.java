package com.rallazo.myscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.rallazo.stuff.UtilitiesGeneral;
import com.rallazo.wellcome.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void firstStartShowsWelcomeAndRegisterOpensRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RUNTIME_PERMISSIONS);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Login", ((TextView) main.findViewById(R.id.login_txt)).getText().toString());
        assertEquals("or", ((TextView) main.findViewById(R.id.or_txt)).getText().toString());
        TextView register = main.findViewById(R.id.register_txt);
        assertEquals("Register", register.getText().toString());

        assertNotNull(UtilitiesGeneral.getStringSharedParameter(app, "init_ok"));
        assertFalse(UtilitiesGeneral.getBooleanSharedParameter(app, "profile_ok"));
        assertEquals("MyScale", UtilitiesGeneral.getStringSharedParameter(app, "ap_name"));
        assertEquals("123456789", UtilitiesGeneral.getStringSharedParameter(app, "network_password"));

        register.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }
}
