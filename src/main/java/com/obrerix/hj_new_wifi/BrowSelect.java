/*
 * Screen of four browse choices plus a back button, all handled by one click listener. A mode
 * button stores its position in MODE_BUTTONS into MyApp.browseMode and opens BrowFiles; any other
 * click returns to StartActivity. Either way this activity finishes with no transition animation,
 * so it does not stay on the back stack.
 */
package com.obrerix.hj_new_wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obrerix.hj_new_wifi_720P_new.R;

// Chooses what BrowFiles lists: the button's index is MyApp.browseMode
public class BrowSelect extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Array order sets the mode numbers: phone photos 0, phone videos 1, drone photos 2, drone
     * videos 3, so reordering it changes what each button browses.
     */
    private static final int[] MODE_BUTTONS = {
            R.id.Sel_PhonePhotos, R.id.Sel_PhoneVideos, R.id.Sel_DronePhotos, R.id.Sel_DroneVideos };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_select);
        findViewById(R.id.Sel_Back).setOnClickListener(this);
        for (int id : MODE_BUTTONS)
        {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MyApp.setContext(this);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is wrapped with the app's chosen locale before any resources load, so
        // the layout's strings follow that language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, MyApp.getInstance().getLocale()));
    }

    @Override
    public void onClick(View v)
    {
        MyApp.playClickSound();
        // This default is kept for Sel_Back, since it matches no entry in MODE_BUTTONS.
        Class<?> next = StartActivity.class;
        for (int mode = 0; mode < MODE_BUTTONS.length; mode++)
        {
            if (v.getId() == MODE_BUTTONS[mode])
            {
                MyApp.browseMode = mode;
                next = BrowFiles.class;
            }
        }
        startActivity(new Intent(this, next));
        finish();
        // Passing 0 for both animations makes the switch to the next screen instant.
        overridePendingTransition(0, 0);
    }
}
