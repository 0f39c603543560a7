/*
 * Static helpers that convert density-independent pixels to screen pixels using the display
 * density, and that give the path of the external storage root.
 */
package com.obrerix.hj_new_wifi;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

public class DisplayUtils
{
    public static int dpToPx(Context context, float dp)
    {
        Resources resource = context.getResources();
        DisplayMetrics density = resource.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int)(dp * density.density + 0.5f);
    }

    public static String getExternalStoragePath()
    {
        return  Environment.getExternalStorageDirectory().getPath();

    }

    public static float dpToPxFloat(Context context, float dp)
    {
        Resources resource = context.getResources();
        DisplayMetrics density = resource.getDisplayMetrics();
        // Unrounded, for drawing code that takes fractional pixel sizes.
        return dp * density.density;
    }
}
