/*
 * Drives the settings and language buttons from the start screen and checks what MyApp keeps. Each
 * test clears MyApp's static fields and calls app.onCreate() again to imitate a fresh start. A
 * value counts as kept only if it comes back after that reload. The switch test needs AutoSave on
 * for the saves it checks. The reset test needs AutoSave off, to show the reset writes its levels
 * anyway.
 */
package com.obrerix.hj_new_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.obrerix.hj_new_wifi_720P_new.R;

import org.junit.Test;

// The settings screen (button11) and the language buttons, kept by MyApp across screens and starts
public class SettingsTest extends AppRun {

    /**
     * Opens settings through button11 and returns the setup activity that was started, for further
     * clicks.
     */
    private setupActivity openSettings(StartActivity start) {
        click(start, R.id.button11);
        return follow(start, setupActivity.class);
    }

    @Test
    public void switchesFlipAndComeBackAtTheNextStartWithAutoSaveOnAsDoesAutoSaveSwitchedOff() throws Exception {
        setupActivity setup = openSettings(start(null));
        // At a fresh start the Right switch shows as off.
        assertEquals(R.mipmap.close_icon, icon(setup, R.id.Right_Btn));

        click(setup, R.id.AutoSave_Btn);
        click(setup, R.id.Right_Btn);
        click(setup, R.id.P720_Btn);
        assertEquals(R.mipmap.open_icon, icon(setup, R.id.Right_Btn));
        assertEquals(R.mipmap.open_icon, icon(setup, R.id.AutoSave_Btn));
        click(setup, R.id.But_Back);
        StartActivity start = follow(setup, StartActivity.class);

        // The three flags can only read true again here if leaving the screen stored them.
        MyApp.rightMode = MyApp.p720Mode = MyApp.autoSave = false;
        app.onCreate();
        assertTrue(MyApp.rightMode && MyApp.p720Mode && MyApp.autoSave);

        setup = openSettings(start);
        // Switching AutoSave off must itself be stored, so the reload reads false.
        click(setup, R.id.AutoSave_Btn);
        click(setup, R.id.But_Back);
        follow(setup, StartActivity.class);
        app.onCreate();
        assertFalse(MyApp.autoSave);
    }

    @Test
    public void resetAsksThenPutsTheLevelsBackAndSavesThemEvenWithAutoSaveOff() throws Exception {
        StartActivity start = start(null);
        // Stored levels are seeded at 50 while AutoSave is on. AutoSave is then turned off in
        // memory, so any later write of 128 comes from the reset itself.
        MyApp.autoSave = true;
        MyApp.brightness = MyApp.contrast = MyApp.saturation = 50;
        MyApp.saveSettings();
        MyApp.autoSave = false;
        setupActivity setup = openSettings(start);
        View prompt = setup.findViewById(R.id.PromptA);

        click(setup, R.id.Rest_Btn);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Cancel hides the prompt and leaves the levels untouched.
        click(setup, R.id.button_Cancel);
        assertEquals(View.INVISIBLE, prompt.getVisibility());
        assertEquals(50, MyApp.brightness);

        click(setup, R.id.Rest_Btn);
        // OK also hides the prompt, and it leaves AutoSave as it was.
        click(setup, R.id.button_OK);
        assertEquals(View.INVISIBLE, prompt.getVisibility());
        assertEquals(false, MyApp.autoSave);
        // The reload reads 128 for all three levels, so the reset wrote them even with AutoSave
        // off.
        app.onCreate();
        assertEquals(128, MyApp.brightness);
        assertEquals(128, MyApp.contrast);
        assertEquals(128, MyApp.saturation);
    }

    @Test
    public void theChosenLanguageHoldsOnTheNextScreensAndAtTheNextStart() throws Exception {
        StartActivity start = start(null);
        // button19 shows button21. Pressing button21 switches the start screen's textView1 away
        // from its BACK label.
        click(start, R.id.button19);
        assertEquals(View.VISIBLE, start.findViewById(R.id.button21).getVisibility());
        click(start, R.id.button21);
        assertEquals("返回", text(start, R.id.textView1));

        // Two rounds check that the language holds across repeated trips to settings and back, not
        // just the first.
        for (int round = 0; round < 2; round++) {
            setupActivity setup = openSettings(start);
            assertEquals("确定", text(setup, R.id.button_OK));
            click(setup, R.id.But_Back);
            start = follow(setup, StartActivity.class);
            assertEquals("返回", text(start, R.id.textView1));
        }

        // Resetting nLanguage before the reload means the Chinese label can only come from stored
        // settings. button22 then switches the label back to BACK.
        MyApp.nLanguage = 0;
        app.onCreate();
        start = launch(StartActivity.class, new Intent(app, StartActivity.class));
        assertEquals("返回", text(start, R.id.textView1));
        click(start, R.id.button22);
        assertEquals("BACK", text(start, R.id.textView1));
    }
}
