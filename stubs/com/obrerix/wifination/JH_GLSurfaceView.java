// Stand-in for the video surface of the drone maker's native SDK (com.obrerix.wifination):
// a plain SurfaceView that draws nothing; the picture is the SDK's renderer's and is not rebuilt.
package com.obrerix.wifination;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class JH_GLSurfaceView extends SurfaceView {
    public JH_GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
