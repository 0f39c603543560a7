/*
 * Settings screen with four buttons whose backgrounds show an open or closed icon for static flags
 * in MyApp, plus a hidden reset confirmation panel. The right, 720P and auto-save buttons flip
 * their flag and redraw the icon; the reset button only reveals the panel, whose OK restores
 * brightness, contrast and saturation to 128 and saves them, and whose Cancel hides it again. Back
 * returns to StartActivity, and the screen's resources follow the language MyApp stores.
 */
package com.obrerix.hj_new_wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obrerix.hj_new_wifi_720P_new.R;

public class setupActivity extends AppCompatActivity implements View.OnClickListener
{
    LinearLayout infoLayout ;
    LinearLayout promptLayout;

    Button rightButton;
    Button p720Button;
    Button autoSaveButton;
    Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        infoLayout = (LinearLayout) findViewById(R.id.info_main);
        promptLayout = (LinearLayout) findViewById(R.id.PromptA);
        // The confirmation panel starts hidden and appears only from the reset button.
        infoLayout.setVisibility(View.INVISIBLE);
        promptLayout.setVisibility(View.INVISIBLE);

         findViewById(R.id.But_Back).setOnClickListener(new View.OnClickListener()
         {
             @Override
             public void onClick(View v)
             {
                 MyApp.playClickSound();
                 Intent intent = new Intent(setupActivity.this, StartActivity.class);
                 startActivity(intent);
                 setupActivity.this.finish();
                 // Passing 0, 0 switches screens without animation.
                 overridePendingTransition(0, 0);
             }
         });

        rightButton = (Button)(findViewById(R.id.Right_Btn));
        p720Button     = (Button)(findViewById(R.id.P720_Btn));
        autoSaveButton   = (Button)(findViewById(R.id.AutoSave_Btn));
        resetButton       = (Button)(findViewById(R.id.Rest_Btn));

        rightButton.setOnClickListener(this);
        p720Button.setOnClickListener(this);
        autoSaveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        findViewById(R.id.button_OK).setOnClickListener(this);
        findViewById(R.id.button_Cancel).setOnClickListener(this);


        // Sync every icon with the current MyApp flags before the screen is shown.
        updateRightIcon();
        updateP720Icon();
        updateAutoSaveIcon();
        updateResetIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as MyApp's current context on each return to the foreground.
        MyApp.setContext(this);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping here, before any resources load, makes the layout's strings resolve in the
        // language MyApp stores.
        String lan = MyApp.getInstance().getLocale();
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, lan));
    }


    private void updateRightIcon()
    {
        if (MyApp.rightMode)
        { rightButton.setBackgroundResource(R.mipmap.open_icon); }
        else { rightButton.setBackgroundResource(R.mipmap.close_icon); }
    }

    private void updateP720Icon()
    {
        if (MyApp.p720Mode ) { p720Button.setBackgroundResource(R.mipmap.open_icon); }
        else { p720Button.setBackgroundResource(R.mipmap.close_icon); }
    }

    private void updateAutoSaveIcon()
    {
        if (MyApp.autoSave) { autoSaveButton.setBackgroundResource(R.mipmap.open_icon); }
        else { autoSaveButton.setBackgroundResource(R.mipmap.close_icon); }
    }

    private void updateResetIcon()
    {
        if (MyApp.resetEnabled) { resetButton.setBackgroundResource(R.mipmap.open_icon); }
        else { resetButton.setBackgroundResource(R.mipmap.close_icon); }
    }

    @Override
    public void onClick(View view)
    {
        // Independent if blocks compare view identity; a click matches at most one.
        if(view == rightButton)
        {
            MyApp.playClickSound();
            // rightMode and p720Mode are flipped in memory only; this screen does not call
            // saveSettings for them.
            MyApp.rightMode = !MyApp.rightMode;
            updateRightIcon();
        }
        if(view == autoSaveButton)
        {
            MyApp.playClickSound();
            MyApp.autoSave = !MyApp.autoSave;
            // Settings are saved when auto-save is turned on, not when it is turned off.
            if(  MyApp.autoSave ) MyApp.saveSettings();
            updateAutoSaveIcon();
        }
        if(view == resetButton)
        {
            MyApp.playClickSound();
            // Nothing is reset yet; the reset itself happens on button_OK.
            infoLayout.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.VISIBLE);
        }
        if(view == p720Button)
        {
            MyApp.playClickSound();
            MyApp.p720Mode = ! MyApp.p720Mode;
            updateP720Icon();
        }

        if(view.getId() == R.id.button_OK)
        {
            // Reset the three levels to their default and save them even if auto-save is off
            MyApp.playClickSound();
            // The user's choice is kept here so the forced true below is undone right after
            // saveSettings.
            boolean on = MyApp.autoSave;
            MyApp.brightness = 128;
            MyApp.contrast = 128;
            MyApp.saturation = 128;
            MyApp.autoSave = true;
            MyApp.saveSettings();
            MyApp.autoSave = on;
            infoLayout.setVisibility(View.INVISIBLE);
            promptLayout.setVisibility(View.INVISIBLE);
        }

        if(view.getId() == R.id.button_Cancel)
        {
            MyApp.playClickSound();
            infoLayout.setVisibility(View.INVISIBLE);
            promptLayout.setVisibility(View.INVISIBLE);
        }

    }
}
