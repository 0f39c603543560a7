/*
 * Checks runtime permissions and runs a granted or denied callback, asking through the system
 * dialog when needed; after the dialog, either callback runs only when its results are passed to
 * handleResult.
 */
package com.obrerix.hj_new_wifi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionRequest
{
    private int requestCode = 1;
    private Runnable grantedAction;
    private Runnable deniedAction;

    private static final Runnable NO_OP = new Runnable()
    {
        @Override
        public void run() { }
    };

    public PermissionRequest()
    {
        this.grantedAction = PermissionRequest.NO_OP;
        this.deniedAction  = PermissionRequest.NO_OP;
    }

    public PermissionRequest(int requestCode, Runnable grantedAction, Runnable deniedAction)
    {
        this.requestCode   = requestCode;
        this.grantedAction = grantedAction;
        this.deniedAction  = deniedAction;
    }

    public PermissionRequest request(Activity activity, String... permissions)
    {
        int permitted = 0;
        for (String permission : permissions)
        {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only if every
            // permission is granted; one of two denied gives -1 and triggers the request. An empty
            // list sums to 0 and runs grantedAction at once.
            permitted += ActivityCompat.checkSelfPermission(activity, permission);
        }

        if (permitted == PackageManager.PERMISSION_GRANTED)
        {
            grantedAction.run();
        }
        else
        {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        return this;
    }

    public void handleResult(int[] results)
    {
        int count = 0;
        for (int result : results)
        {
            count += (result == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        }

        // An empty results array counts as denied.
        if (results.length > 0 && count == results.length)
        {
            grantedAction.run();
        }
        else
        {
            deniedAction.run();
        }
    }
}
