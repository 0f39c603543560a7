package com.obrerix.hj_new_wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

// The busy sign shown while a list of files loads
public class WaitView extends ProgressBar
{
    public WaitView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setIndeterminate(true);
    }
}
