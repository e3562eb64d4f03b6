/*
 * Checks, on AppHarness's activity, that SharedPreferenceUtil stores and returns a string map, and
 * that PermissionsManager checks permissions and requests them. Robolectric's shadows grant
 * permissions and record requests.
 */
package com.welmeren.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.welmeren.androidapp.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

public class UtilTest extends AppHarness {

    @Test
    public void aSavedStringMapComesBackAndAKeyNeverSavedGivesNull() {
        SharedPreferenceUtil preferences = SharedPreferenceUtil.sharedInstance();
        preferences.saveStringStringMap(activity, "printers", Map.of("kitchen", "127.0.0.5", "bar", "127.0.0.6"));
        assertEquals(Map.of("kitchen", "127.0.0.5", "bar", "127.0.0.6"), preferences.getStringStringMap(activity, "printers"));
        // A key never saved gives null, not an empty map.
        assertNull(preferences.getStringStringMap(activity, "never"));
    }

    @Test
    public void permissionsAreCheckedAndOnlyTheMissingOnesAskedFor() {
        // Only CAMERA is granted, so RECORD_AUDIO is the single missing permission of the pair.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsManager permissions = PermissionsManager.getInstance();
        String[] both = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

        assertTrue(permissions.hasPermission(activity, Manifest.permission.CAMERA));
        assertFalse(permissions.hasPermission(activity, Manifest.permission.RECORD_AUDIO));
        assertTrue(permissions.hasAllPermissions(activity, new String[] { Manifest.permission.CAMERA }));
        // One missing permission is enough to make hasAllPermissions false.
        assertFalse(permissions.hasAllPermissions(activity, both));

        permissions.requestPermissions(activity, both);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionsManager.PERMISISONS_REQUEST, request.requestCode);
        // Of the two asked for, only the missing RECORD_AUDIO is requested, under
        // PERMISISONS_REQUEST.
        assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, request.requestedPermissions);
    }
}
