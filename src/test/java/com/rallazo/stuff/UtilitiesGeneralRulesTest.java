/*
 * Checks UtilitiesGeneral's md5 hex output against fixed digests, and its shared-preference
 * helpers on the Robolectric application, first with nothing saved and then after saving.
 */
package com.rallazo.stuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesGeneralRulesTest {

    @Test
    public void md5GivesKnownLowercaseDigestsWithLeadingZeroBytesKept() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", UtilitiesGeneral.md5("")); // bytes 00, 04, 09
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilitiesGeneral.md5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", UtilitiesGeneral.md5("a")); // first byte 0c
        // The digest of a digest hashes the first result as 32-character lowercase text, which is
        // the double form WelcomeJobsTest posts as a registered password.
        assertEquals("69dcff5bdc20e09e3e1be9dd8241d25a", UtilitiesGeneral.md5(UtilitiesGeneral.md5("password")));
    }

    @Test
    public void sharedParametersMissingReadFalseOrNullAndStringExistsOnceSet() {
        Application app = RuntimeEnvironment.getApplication();
        // Before anything is saved, a missing boolean reads as false and a missing string reads as
        // null.
        assertFalse(UtilitiesGeneral.getBooleanSharedParameter(app, "profile_ok"));
        assertNull(UtilitiesGeneral.getStringSharedParameter(app, "username"));
        assertFalse(UtilitiesGeneral.parameterStringExists(app, "username"));

        // An empty string still counts as saved, so parameterStringExists tests whether the key is
        // there, not whether the value is non-empty.
        UtilitiesGeneral.setSharedParameter(app, "username", "");
        assertTrue(UtilitiesGeneral.parameterStringExists(app, "username"));
        UtilitiesGeneral.setSharedParameter(app, "profile_ok", true);
        assertTrue(UtilitiesGeneral.getBooleanSharedParameter(app, "profile_ok"));
    }
}
