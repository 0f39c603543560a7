/*
 * Checks PermissionRequest against Robolectric's shadow permissions. request() should ask the
 * activity for all the given permissions under its request code and run the granted action once
 * every permission is held. handleResult() should choose between the granted and denied actions
 * from the result codes alone.
 */
package com.obrerix.hj_new_wifi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestTest extends AppRun {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Records which action fired, in order. JUnit builds a new test instance for each test, so
     * each test starts with an empty list.
     */
    private final List<String> ran = new ArrayList<>();

    /**
     * The request code 7 is what the first test expects to find in the shadow's recorded request.
     */
    private PermissionRequest permissionRequest() {
        return new PermissionRequest(7, () -> ran.add("granted"), () -> ran.add("denied"));
    }

    @Test
    public void requestRunsTheGrantedActionOnlyWhenEveryPermissionIsHeld() {
        Activity screen = launch(BrowSelect.class, new Intent(app, BrowSelect.class));
        shadowOf(app).grantPermissions(STORAGE);

        // With only storage held, both permissions must be asked for, in the given order, and
        // neither action may run yet.
        permissionRequest().request(screen, STORAGE, CAMERA);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE, CAMERA}, asked.requestedPermissions);
        assertEquals(7, asked.requestCode);
        assertEquals(asList(), ran);

        // Once camera is granted too, the same call must run the granted action.
        shadowOf(app).grantPermissions(CAMERA);
        permissionRequest().request(screen, STORAGE, CAMERA);
        assertEquals(asList("granted"), ran);
    }

    @Test
    public void handleResultRunsTheGrantedActionOnlyWhenEveryResultIsGranted() {
        PermissionRequest request = permissionRequest();
        request.handleResult(new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        request.handleResult(new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Android gives an empty results array when a request is interrupted. That case must count
        // as denied, not as all of nothing granted.
        request.handleResult(new int[0]);
        assertEquals(asList("granted", "denied", "denied"), ran);
    }
}
