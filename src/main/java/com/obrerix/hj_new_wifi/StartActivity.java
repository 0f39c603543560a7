/*
 * Runs the flight screen: a video surface fed by wifination, a row of menu buttons, and an
 * on-screen MyControl stick pad whose values are packed into an 8-byte command and sent every 20
 * ms while the controls are shown. Button clicks go to onClick, which flips shared fields (speed,
 * headless, flip, 3D, track mode) or raises short flag pulses (take-off, landing, balance,
 * emergency stop) that sendControlData reads on its next tick. Device status arrives through
 * EventBus as a bit mask; _OnStatusChanged turns it into MyApp's online and SD-card state and
 * starts or stops recording and photos. onResume starts the send loop and schedules camera setup
 * on a background HandlerThread. onPause stops sending, recording and the stream, and onDestroy
 * unregisters from EventBus and quits that thread.
 */
package com.obrerix.hj_new_wifi;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerix.hj_new_wifi_720P_new.R;
import com.obrerix.wifination.JH_GLSurfaceView;
import com.obrerix.wifination.wifination;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.lang.reflect.Method;

/**
 * Acts as the click listener for the surface view and for each button field except button20, which
 * gets a touch listener instead.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    //----------------------------------------------------------------------------------------------

    private JH_GLSurfaceView jhSurfaceView = null;
    /**
     * button02 and button13 have no fields, but layoutButtons still sizes them by id.
     */
    private Button button01, button03, button04, button05, button06, button07, button08, button09, button10,
            button11, button12, button14, button15, button16, button17, button18, button19, button20, button21, button22;
    /**
     * When false, touches on button20 no longer change bPower.
     */
    private boolean bOnTouch = true;
    /**
     * True only while button20 is held down. It makes showGSensorImgInButton pick control mode 1
     * or 3 instead of 0 or 2.
     */
    private boolean bPower = false;  //GSENSER ON
    /**
     * Decides whether the stick pad and flight buttons are shown and whether the send loop runs
     * (see updateJoyStick). Every onResume forces it back to true.
     */
    private boolean bIsShowCtrl = true;
    private TextView rectime_t;
    private boolean b3D = false;
    private boolean bHeadless = false;
    private boolean bFlip = false;
    private boolean bTrack = false;

    private LinearLayout _menu_layout, Layout_info;
    private TextView _texView;

    /**
     * 0 is the slow setting that shrinks stick travel in sendControlData; 1 is full travel.
     * toggleSpeed alternates between the two.
     */
    private int nSpeed = 0;

    private MyControl _myCtrl;

    /**
     * Background thread whose looper backs m_oHandler, so initCamera runs off the UI thread. It is
     * started in onCreate and quit in onDestroy.
     */
    private HandlerThread m_oHandlerThread;
    Handler m_oHandler;

    // Flag bits sent in the control packet
    private boolean _bTakeOff = false;
    /**
     * Each pulse flag is set by a button handler and cleared by a delayed runnable 200 or 400 ms
     * later. At the 20 ms send rate, roughly 10 or 20 packets carry the bit.
     */
    private boolean _bLanding = false;
    private boolean b_Banlance = false;
    private boolean _bEmergencyStop = false;
    /**
     * Blocks autoBalance from take-off until landing (after 3 s) or an emergency stop (after 1 s)
     * re-enables it through RunnableCanBalance. Hiding the controls also re-enables it.
     */
    private boolean canBalance = true;

    private TextView backLabel, photoLabel, videoLabel, folderLabel, speedLabel,
            headlessLabel, flypathLabel, reverseLabel, vrLabel, settingLabel, gravityLabel,
            controlLabel, emergencyLabel, takeOffLabel, landingLabel, balanceLabel;

    private Handler _HandForSendData = new Handler();
    /**
     * Reposts itself every 20 ms, about 50 packets a second, until updateJoyStick or onPause
     * removes it.
     */
    private Runnable RunForSendData = new Runnable() {
        @Override
        public void run() {
            sendControlData();
            _HandForSendData.postDelayed(this, 20);
        }
    };

    /**
     * Posted on m_oHandler, so the camera setup runs on the HandlerThread and not on the UI
     * thread.
     */
    Runnable RunnableForSetConfig = new Runnable() {
        @Override
        public void run() {
            initCamera();
        }
    };

    Handler RaiseHandler = new Handler();
    Runnable RunnableOfRaise = new Runnable() {
        @Override
        public void run() {
            _bTakeOff = false;
            _bLanding = false;
        }
    };

    /**
     * sendControlData fills and sends only the first 8 bytes.
     */
    byte[] PhoneCtrlBuf = new byte[20];
    float xoffset = 0;
    float yoffset = 0;

    Handler OnHandler = new Handler();
    Runnable RunnableCanBalance = new Runnable() {
        @Override
        public void run() {
            canBalance = true;
        }
    };

    //------------------------------------------------------------------
    Handler _rec_Time_Handler = new Handler();
    /**
     * Polls the recording time every 250 ms and divides it by 1000 to get whole seconds. For
     * example, 125000 gives 125 s, which is 2 min 5 s, shown as "02:05".
     */
    Runnable ReccordTimerRunable = new Runnable() {
        @Override
        public void run() {
            nReciTime = wifination.naGetRecordTime();
            nReciTime /= 1000;
            int nR, nS;
            nR = nReciTime / 60; ///分钟;
            nS = nReciTime % 60; //秒;
            String mString = String.format("%02d:%02d", nR, nS);
            rectime_t.setText(mString);
            _rec_Time_Handler.postDelayed(this, 250);
        }
    };
    private int nReciTime = 0;
    //-------------------------------------------------------------------
    boolean b_RecordRequest = false;
    boolean b_Reccording = false;
    boolean b_Rec_OK = false;
    boolean bSnapPhoto = false;
    /**
     * Cleared for one second after a device-triggered photo, so repeated status events carrying
     * bit 0x10 do not take several photos.
     */
    boolean enSnap = true;

    private Handler _SnapTimer_flash = new Handler();
    private int nCount = 0;
    /**
     * Counts nCount down by one every 500 ms and stops posting at zero. startCountDown(3) reaches
     * 2 at once, 1 after 500 ms and 0 after 1000 ms.
     */
    private Runnable CountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (nCount > 0) {
                nCount--;
            }
            if (nCount > 0) {
                _SnapTimer_flash.postDelayed(this, 500);
            }
        }
    };

    /**
     * With no device online it only plays a click. Otherwise it stops recording if the last status
     * said recording was on, or starts one with a MyApp file name. b_Reccording is not changed
     * here; the next status event updates it.
     */
    private void toggleRecord() {
        if (!MyApp.bDeviceOnline) {
            MyApp.playClickSound();
            return;
        }
        if (b_Reccording) {
            wifination.naStopRecord_All();
            return;
        }
        wifination.naStartRecord(MyApp.getFileName(true, true), 3);
    }

    /**
     * nSpeed cycles 0, 1, 0, and button06's image shows which scale sendControlData will apply.
     */
    private void toggleSpeed() {
        nSpeed++;
        if (nSpeed > 1)
            nSpeed = 0;
        if (nSpeed == 0) {
            button06.setBackgroundResource(R.mipmap.san);
        } else {
            button06.setBackgroundResource(R.mipmap.liu);
        }
    }

    private void toggleHeadless() {
        bHeadless = bHeadless ^ true;
        showHeadlessImgInButton();
    }

    /**
     * While track mode is on, buttons 10, 11, 12 and 14 are disabled. The new mode reaches
     * MyControl through showTrackControlModeInButton.
     */
    private void toggleTrackMode() {
        bTrack = bTrack ^ true;
        showTrackControlModeInButton();
        boolean bOK = !bTrack;
        button12.setEnabled(bOK);
        button11.setEnabled(bOK);
        button10.setEnabled(bOK);
        button14.setEnabled(bOK);
    }

    /**
     * Besides swapping the image, it pushes bTrack into MyControl, so _myCtrl must already be
     * assigned. onCreate calls it once to sync the starting state.
     */
    private void showTrackControlModeInButton() {
        _myCtrl.setTrackMode(bTrack);
        if (bTrack) {
            button08.setBackgroundResource(R.mipmap.track_control_modeen);
        } else {
            button08.setBackgroundResource(R.mipmap.track_control_mode);
        }
    }

    /**
     * Also passes bFlip to wifination.naSetFlip, so the call in onCreate applies the initial false
     * value there too.
     */
    private void showFlipImgInButton() {
        wifination.naSetFlip(bFlip);
        if (bFlip) {
            button09.setBackgroundResource(R.mipmap.turnround2);
        } else {
            button09.setBackgroundResource(R.mipmap.turnround);
        }
    }

    private void showHeadlessImgInButton() {
        if (bHeadless) {
            button07.setBackgroundResource(R.mipmap.aden);
        } else {
            button07.setBackgroundResource(R.mipmap.ad);
        }
    }

    /**
     * Passes b3D to wifination.naSet3D before updating the button image; onCreate calls it to
     * apply the initial value.
     */
    private void show3DImgOnButton() {
        wifination.naSet3D(b3D);
        if (b3D) {
            button10.setBackgroundResource(R.mipmap.two_screenen);
        } else {
            button10.setBackgroundResource(R.mipmap.two_screen);
        }
    }

    private void toggleFlip() {
        bFlip = bFlip ^ true;
        showFlipImgInButton();
        refreshSurfaceView();
    }

    // Shrinks the surface by one pixel and restores it shortly after to force a relayout
    private void refreshSurfaceView() {
        // Acts only when MyApp reports no device online; with a device online the layout is left
        // alone. The restore runs 10 ms later on a new handler bound to the calling thread's
        // looper.
        if (!MyApp.bDeviceOnline) {
            int w = jhSurfaceView.getWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jhSurfaceView.getLayoutParams();
            layoutParams.width = w - 1;
            jhSurfaceView.setLayoutParams(layoutParams);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jhSurfaceView.getLayoutParams();
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    jhSurfaceView.setLayoutParams(layoutParams);
                }
            }, 10);
        }
    }

    /**
     * Makes a button square with side theWight inside a RelativeLayout and skips ids missing from
     * the layout. SetLinearxButton does the same for buttons whose parent is a LinearLayout. Each
     * must match the parent type, or the cast throws ClassCastException.
     */
    private void SetButton(int rId, int theWight, int theLeft) {
        Button p = (Button) findViewById(rId);
        if (p == null) return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) p.getLayoutParams();
        lp.width = theWight;
        lp.height = theWight;
        lp.leftMargin = theLeft;
        p.setLayoutParams(lp);
    }

    private void SetLinearxButton(int rId, int theWight, int theLeft) {
        Button p = (Button) findViewById(rId);
        if (p == null) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) p.getLayoutParams();
        lp.width = theWight;
        lp.height = theWight;
        lp.leftMargin = theLeft;
        p.setLayoutParams(lp);
    }

    private void layoutButtons() {

        int nWidth;

        // Real metrics include the system bars. API 17 and up call getRealMetrics directly. Older
        // versions try it by reflection, and widthPixels keeps its default if that call throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            nWidth = dm.widthPixels;
        } else {
            Display display1 = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            Class c;

            try {
                c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display1, dm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            nWidth = dm.widthPixels;
        }

        // Example: a 1920 px wide screen gives 137. If menu_layout is 120 px high, nH1 stays 120.
        // At density 3 the 4 dp margin is 12 px, so nH2 = 108 > 50 and every button becomes a 108
        // px square. When nH2 is 50 or less, nH1 is kept without the margin.
        int nBtnWidth = (nWidth / 14);
        int nH1 = ((LinearLayout) findViewById(R.id.menu_layout)).getLayoutParams().height;
        if (nBtnWidth < nH1) nH1 = nBtnWidth;
        int nH2 = nH1 - DisplayUtils.dpToPx(this, 4.0F);
        if (nH2 > 50) nH1 = nH2;

        SetLinearxButton(R.id.button01, nH1, 0);
        SetLinearxButton(R.id.button02, nH1, 0);
        SetLinearxButton(R.id.button03, nH1, 0);
        SetLinearxButton(R.id.button04, nH1, 0);
        SetLinearxButton(R.id.button05, nH1, 0);
        SetLinearxButton(R.id.button06, nH1, 0);
        SetLinearxButton(R.id.button07, nH1, 0);
        SetLinearxButton(R.id.button08, nH1, 0);
        SetLinearxButton(R.id.button09, nH1, 0);
        SetLinearxButton(R.id.button10, nH1, 0);
        SetLinearxButton(R.id.button11, nH1, 0);
        SetLinearxButton(R.id.button12, nH1, 0);
        SetLinearxButton(R.id.button13, nH1, 0);
        SetLinearxButton(R.id.button14, nH1, 0);

        SetButton(R.id.button15, nH1, 0);
        SetButton(R.id.button16, nH1, 0);
        SetButton(R.id.button17, nH1, 0);
        SetButton(R.id.button18, nH1, 0);
        SetButton(R.id.button19, nH1, 0);
        SetButton(R.id.button20, nH1, 0);
        SetButton(R.id.button21, nH1, 0);
        SetButton(R.id.button22, nH1, 0);

        // Only languages 0 and 1 exist, so larger stored values fall back to 1. Passing false
        // keeps Layout_info hidden at start.
        if (MyApp.nLanguage > 1) MyApp.nLanguage = 1;
        setLanguage(MyApp.nLanguage, false);

        // The record-time label is one button width wide and starts three button widths from the
        // left. It stays hidden until recording starts.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rectime_t.getLayoutParams();
        lp.width = nBtnWidth;
        lp.leftMargin = nBtnWidth * 3;
        lp.topMargin = 0;
        rectime_t.setLayoutParams(lp);
        rectime_t.setVisibility(View.INVISIBLE);
    }

    private void hideRecTime() {
        rectime_t.setVisibility(View.INVISIBLE);
        _rec_Time_Handler.removeCallbacks(ReccordTimerRunable);
    }

    /**
     * Shows 00:00 immediately and restarts the poll. Removing first keeps a single polling chain
     * if one was already running.
     */
    private void ShowRecTime() {
        nReciTime = 0;
        int nR, nS;
        nR = nReciTime / 60; ///分钟;
        nS = nReciTime % 60; //秒;
        String mString = String.format("%02d:%02d", nR, nS);
        rectime_t.setText(mString);
        rectime_t.setVisibility(View.VISIBLE);
        _rec_Time_Handler.removeCallbacks(ReccordTimerRunable);
        _rec_Time_Handler.post(ReccordTimerRunable);
    }

    // Photo requested by the device itself
    private void remoteSnapPhoto() {
        // Unlike takePhoto, it checks neither the online state nor the SD card, and passes 0
        // instead of 3. It also starts the three-step countdown and plays the shutter sound.
        wifination.naSnapPhoto(MyApp.getFileName(false, true), 0);
        startCountDown(3);
        MyApp.playShutterSound();
        btnPressAware(button03, R.mipmap.cameraen, R.mipmap.cameradis, 100);
        enSnap = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enSnap = true;
            }
        }, 1000);
    }

    //---按钮_关闭
    private void btnClosePage() {
        finish();
    }

    private void OpenBrowser() {
        // Switches to BrowSelect with nBrowseType 0 and no transition animation. finish means
        // onPause and onDestroy will follow here.
        MyApp.nBrowseType = 0;
        Intent intent = new Intent(this, BrowSelect.class);
        startActivity(intent);
        this.finish();
        overridePendingTransition(0, 0);
    }

    private void openSetUp() {
        // Same pattern as OpenBrowser, but opens setupActivity; this screen finishes, so its own
        // teardown runs.
        Intent intent = new Intent(StartActivity.this, setupActivity.class);
        startActivity(intent);
        this.finish();
        overridePendingTransition(0, 0);
    }

    @Subscriber(tag = "PlayBtnMusic")
    private void _OnPlayBtnMusic(Integer nCmd) {
        // If the low four bits are zero it plays the click sound, otherwise the press sound. For
        // example, 0x10 clicks and 0x11 presses.
        if ((nCmd & 0xf) == 0) {
            MyApp.playClickSound();
        } else {
            MyApp.playPressSound();
        }
    }

    //---------------------------------
    @Subscriber(tag = "SDStatus_Changed")
    private void _OnStatusChanged(int message) {

        // The previous request is kept so recording is started or stopped only when bit 0x08
        // changes.
        boolean bWasRecordRequest = b_RecordRequest;
        Log.d("   Status", "" + message);
        // Bit 0x01 is the device's online state and is copied straight into MyApp.
        if ((message & 1) != 0) {
            MyApp.bDeviceOnline = true;
        } else {
            MyApp.bDeviceOnline = false;
        }
        // Bit 0x08 asks for recording. It sets the SD flag here, but the 0x04 check below
        // overrides that, so a request only counts when 0x04 is also set.
        if ((message & 8) != 0) {
            MyApp.bSdCardIn = true;
            b_RecordRequest = true;
            b_Rec_OK = true;
        } else {
            b_RecordRequest = false;
        }

        // Bit 0x10 asks for a photo. It fires remoteSnapPhoto before the SD bit is checked, unless
        // enSnap is still false from the last one.
        if ((message & 0x10) != 0) {
            MyApp.bSdCardIn = true;
            bSnapPhoto = true;
            if (enSnap) {
                remoteSnapPhoto();
            }
        }

        // Bit 0x04 is the SD card state and has the final say on bSdCardIn, the record request and
        // the photo request.
        if ((message & 0x04) != 0) {
            MyApp.bSdCardIn = true;
        } else {
            MyApp.bSdCardIn = false;
            b_RecordRequest = false;
            bSnapPhoto = false;
        }
        if (!MyApp.bSdCardIn) {
            b_RecordRequest = false;
            bSnapPhoto = false;
        }

        // Bit 0x02 means the device is recording. The image and timer change only on the rising
        // edge, so a steady recording does not reset the displayed time.
        if ((message & 0x02) != 0) {
            if (!b_Reccording) {
                button04.setBackgroundResource(R.mipmap.videoen);
                ShowRecTime();
            }
            b_Reccording = true;
            b_Rec_OK = true;
        } else {
            hideRecTime();
            b_Reccording = false;
            button04.setBackgroundResource(R.mipmap.videodis);
        }
        // Example: with no earlier request, message 0x0D (online, SD, request, not recording)
        // calls naStartRecord with 0. A later 0x05 drops the request, so naStopRecord_All runs
        // once.
        if (b_RecordRequest) {
            if (!(bWasRecordRequest || b_Reccording)) {
                wifination.naStartRecord(MyApp.getFileName(true, true), 0);
            }
        }
        if (!b_RecordRequest) {
            if (bWasRecordRequest) {
                wifination.naStopRecord_All();
                b_Rec_OK = false;
            }
        }
    }

    private void setLanguage(int nType, boolean bShowInfo) {
        // Sets the label texts, stores the choice in MyApp and saves the settings. With bShowInfo,
        // Layout_info is shown and the four flight-button labels follow bIsShowCtrl. Without it,
        // Layout_info is removed and those labels are hidden.
        if (nType == 0) {
            MyApp.nLanguage = 0;
            MyApp.saveLanguage(0);
            backLabel.setText("BACK");
            photoLabel.setText("PHOTO");
            videoLabel.setText("VIDEO");
            folderLabel.setText("FOLDER");
            speedLabel.setText("SPEED");
            headlessLabel.setText("HEADLESS");
            flypathLabel.setText("FLYPATH");
            reverseLabel.setText("REVERSE");
            vrLabel.setText("VRMODE");
            settingLabel.setText("SETTING");
            gravityLabel.setText("GRAVITY");
            controlLabel.setText("CONTROL");
            emergencyLabel.setText("EMERGECY STOP");
            takeOffLabel.setText("TAKE OFF");
            landingLabel.setText("LANDING");
            balanceLabel.setText("BALANCE");
        } else {
            MyApp.nLanguage = 1;
            MyApp.saveLanguage(1);
            backLabel.setText("返回");
            photoLabel.setText("拍照");
            videoLabel.setText("录像");
            folderLabel.setText("文件夹");
            speedLabel.setText("速度");
            headlessLabel.setText("无头模式");
            flypathLabel.setText("轨迹飞行");
            reverseLabel.setText("翻转");
            vrLabel.setText("VR模式");
            settingLabel.setText("设置");
            gravityLabel.setText("重力感应");
            controlLabel.setText("控制");
            emergencyLabel.setText("紧急停止");
            takeOffLabel.setText("起飞");
            landingLabel.setText("降落");
            balanceLabel.setText("平衡");
        }
        MyApp.saveSettings();
        if (bShowInfo) {
            Layout_info.setVisibility(View.VISIBLE);
            if (bIsShowCtrl) {
                emergencyLabel.setVisibility(View.VISIBLE);
                takeOffLabel.setVisibility(View.VISIBLE);
                landingLabel.setVisibility(View.VISIBLE);
                balanceLabel.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            Layout_info.setVisibility(View.GONE);
        }
        emergencyLabel.setVisibility(View.INVISIBLE);
        takeOffLabel.setVisibility(View.INVISIBLE);
        landingLabel.setVisibility(View.INVISIBLE);
        balanceLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with MyApp's locale before the activity loads its resources.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, MyApp.getInstance().getLocale()));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields, and most branches play the
        // click sound and return.
        if (v == button01) {
            MyApp.playClickSound();
            btnClosePage();
            return;
        }
        if (v == button03) {   //按钮_拍照
            takePhoto();
            return;
        }

        if (v == button04) {  //按钮_录像
            toggleRecord();
        }

        if (v == button05) {
            MyApp.playClickSound();
            OpenBrowser();
            return;
        }

        if (v == button06) {   //按钮_速度
            MyApp.playClickSound();
            toggleSpeed();
            return;
        }

        if (v == button07) {
            MyApp.playClickSound();
            toggleHeadless();
            return;
        }

        if (v == button08) {
            MyApp.playClickSound();
            toggleTrackMode();
            return;
        }

        if (v == button09) {   //翻转
            MyApp.playClickSound();
            toggleFlip();
            return;
        }

        if (v == button10) {
            MyApp.playClickSound();
            toggle3D();
            return;
        }
        if (v == button11) {   //设置
            MyApp.playClickSound();
            openSetUp();
            return;
        }

        if (v == button12) {  //重力感应
            return;
        }

        if (v == button14) {
            MyApp.playClickSound();
            toggleInfo();
            return;
        }

        if (v == button15) {    //按钮_急速降落
            MyApp.playClickSound();
            emergencyStop();
            return;
        }

        if (v == button16) {  //按钮_起飞
            MyApp.playClickSound();
            setTakeOff();
            return;
        }

        if (v == button17) {     //按钮_降落
            MyApp.playClickSound();
            setLanding();
            return;
        }

        if (v == button18) {     //按钮_平衡
            MyApp.playClickSound();
            autoBalance();
            return;
        }

        // A tap on the video surface slides the menus in or out.
        if (v == jhSurfaceView) {
            MyApp.playClickSound();
            slideMenu();
        }

        if (v == button19) {
            MyApp.playClickSound();
            toggleLanguageButtons();
        }

        if (v == button21) {  //中文
            MyApp.playClickSound();

            // Tapping the current language's button while the info panel is showing hides the
            // panel. Any other tap shows the panel in that language.
            if (!(Layout_info.getVisibility() == View.VISIBLE && MyApp.nLanguage == 1)) {
                setLanguage(1, true);
            } else {
                setLanguage(1, false);
            }
            MyApp.nLanguage = 1;
        }

        if (v == button22) {   //英文
            MyApp.playClickSound();

            if (!(Layout_info.getVisibility() == View.VISIBLE && MyApp.nLanguage == 0)) {
                setLanguage(0, true);
            } else {
                setLanguage(0, false);
            }
            MyApp.nLanguage = 0;
        }
    }

    private void toggle3D() {
        // Like toggleFlip, it passes the new state to wifination and forces a relayout of the
        // surface when offline.
        b3D = b3D ^ true;
        show3DImgOnButton();
        refreshSurfaceView();
    }

    private void toggleLanguageButtons() {
        int nVisibility;
        // Both buttons visible hides both; any other state shows both, so the two stay in step.
        if (button22.getVisibility() == View.VISIBLE && button21.getVisibility() == View.VISIBLE) {
            nVisibility = View.INVISIBLE;
        } else {
            nVisibility = View.VISIBLE;
        }
        button22.setVisibility(nVisibility);
        button21.setVisibility(nVisibility);
    }

    private void slideMenu() {
        // While the controls are shown, the menus snap back to their home position within 1 ms and
        // the method returns early, leaving the labels as they are.
        if (bIsShowCtrl) {
            ObjectAnimator.ofFloat(_menu_layout, "TranslationY", 0.0F).setDuration(1).start();
            ObjectAnimator.ofFloat(Layout_info, "TranslationY", 0.0F).setDuration(1).start();
            ObjectAnimator.ofFloat(button19, "TranslationX", 0.0F).setDuration(1).start();
            ObjectAnimator.ofFloat(button22, "TranslationX", 0.0F).setDuration(1).start();
            ObjectAnimator.ofFloat(button21, "TranslationX", 0.0F).setDuration(1).start();
            return;
        }
        // With the controls hidden, each tap toggles between home and a shifted position, judged
        // by whether _menu_layout has already moved up. The menu and language buttons move 60 dp
        // up or left, and Layout_info moves 100 dp up.
        if (_menu_layout.getTranslationY() < 0.0F) {
            ObjectAnimator.ofFloat(_menu_layout, "TranslationY", 0.0F).setDuration(200).start();
            ObjectAnimator.ofFloat(Layout_info, "TranslationY", 0.0F).setDuration(200).start();
            ObjectAnimator.ofFloat(button19, "TranslationX", 0.0F).setDuration(200).start();
            ObjectAnimator.ofFloat(button22, "TranslationX", 0.0F).setDuration(200).start();
            ObjectAnimator.ofFloat(button21, "TranslationX", 0.0F).setDuration(200).start();
            // The recording time reappears only if MyApp.bShowRecTime allows it.
            if (MyApp.bShowRecTime) {
                rectime_t.setVisibility(View.VISIBLE);
            }
        } else {
            ObjectAnimator.ofFloat(_menu_layout, "TranslationY", -DisplayUtils.dpToPx(this, 60.0F)).setDuration(200).start();
            ObjectAnimator.ofFloat(Layout_info, "TranslationY", -DisplayUtils.dpToPx(this, 100.0F)).setDuration(200).start();
            rectime_t.setVisibility(View.INVISIBLE);
            ObjectAnimator.ofFloat(button19, "TranslationX", -DisplayUtils.dpToPx(this, 60.0F)).setDuration(200).start();
            ObjectAnimator.ofFloat(button22, "TranslationX", -DisplayUtils.dpToPx(this, 60.0F)).setDuration(200).start();
            ObjectAnimator.ofFloat(button21, "TranslationX", -DisplayUtils.dpToPx(this, 60.0F)).setDuration(200).start();
        }
        // Both slide directions hide the four flight-button labels.
        emergencyLabel.setVisibility(View.INVISIBLE);
        takeOffLabel.setVisibility(View.INVISIBLE);
        landingLabel.setVisibility(View.INVISIBLE);
        balanceLabel.setVisibility(View.INVISIBLE);
    }

    //--按钮_降落
    private void setLanding() {
        // Clears any take-off pulse and sends the landing bit for 200 ms. Balance becomes usable
        // again 3 s later.
        _bTakeOff = false;
        _bLanding = true;
        btnPressAware(button17, R.mipmap.gx_landing_en, R.mipmap.gx_landing, 400);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _bLanding = false;
            }
        }, 200);
        enableBalanceAfter(3000);
    }

    private void autoBalance() {
        // Ignored while canBalance is false, that is, between a take-off and the delayed
        // re-enable.
        if (!canBalance) return;
        b_Banlance = true;
        btnPressAware(button18, R.mipmap.calibrationen, R.mipmap.calibrationdis, 400);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                b_Banlance = false;
            }
        }, 200);
    }

    private void emergencyStop() {
        // Bit 0x04 is held for 400 ms, twice as long as the other pulses, and balance is
        // re-enabled after 1 s.
        _bEmergencyStop = true;
        btnPressAware(button15, R.mipmap.quick_down_en, R.mipmap.quick_down, 400);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _bEmergencyStop = false;
            }
        }, 400);

        enableBalanceAfter(1000);
    }

    private void toggleInfo() {
        // Flips whether the stick pad and flight buttons are shown; updateJoyStick also starts or
        // stops the packet loop to match.
        bIsShowCtrl = bIsShowCtrl ^ true;
        updateJoyStick();
    }

    private void showGSensorImgInButton() {
        // Mode mapping: held with bAltControl gives 3, held alone gives 1, released with
        // bAltControl gives 2, and released alone gives 0.
        if (bPower) {
            if (MyApp.bAltControl) {
                _myCtrl.setCtrlMode(3);
            } else {
                _myCtrl.setCtrlMode(1);
            }
            button12.setBackgroundResource(R.mipmap.gravityen);
        } else {
            if (MyApp.bAltControl) {
                _myCtrl.setCtrlMode(2);
            } else {
                _myCtrl.setCtrlMode(0);
            }
            button12.setBackgroundResource(R.mipmap.gravitydis);
        }
    }

    //--按钮_起飞
    private void setTakeOff() {
        // Cancels any pending re-enable, so a landing or emergency stop just before this cannot
        // turn canBalance back on after the take-off.
        OnHandler.removeCallbacks(RunnableCanBalance);
        canBalance = false;
        _bTakeOff = true;
        _bLanding = false;
        btnPressAware(button16, R.mipmap.gx_take_off_en, R.mipmap.gx_take_off, 400);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _bTakeOff = false;
            }
        }, 200);
    }

    private void takePhoto() {
        // Offline taps only click. Otherwise the photo call is made whether or not MyApp reports
        // an SD card.
        if (!MyApp.bDeviceOnline) {
            MyApp.playClickSound();
            return;
        }
        if (!MyApp.bSdCardIn) {
            MyApp.playShutterSound();
        }
        wifination.naSnapPhoto(MyApp.getFileName(false, true), 3);
        btnPressAware(button03, R.mipmap.cameraen, R.mipmap.cameradis, 100);
    }

    private void startCountDown(int nTimes) {
        // post runs the first step right away, so the first decrement happens without waiting 500
        // ms.
        nCount = nTimes;
        _SnapTimer_flash.post(CountDownRunnable);
    }

    private void initCamera() {
        // A negative IC type from MyApp falls back to 8.
        int nParam = MyApp.getIcType();
        wifination.naSetIcType(nParam < 0 ? 8 : nParam);
        String szUrl = "";
        // Connection type 1 initialises with a fixed stream address, calls naPlay only when naInit
        // returns 0, then returns. Other types reach the final naInit with szUrl, which type 3
        // sets to "1" when MyApp.bInitFlag is set.
        if (MyApp.nConnectType == 3) {
            if (MyApp.bInitFlag) szUrl = "1";
        } else {
            if (MyApp.nConnectType == 1) {
                if (wifination.naInit("rtsp://192.168.25.1:8080/?action=stream") == 0) {
                    wifination.naPlay();
                }
                return;
            }
            if (MyApp.nConnectType != 2) {
                szUrl = "";
            }
        }
        wifination.naInit(szUrl);
    }

    //=================================================================================================================
    private void sendControlData() {

        // Sticks and trims come from MyControl and are treated below as 0..255 values with 128 as
        // centre.
        int yaw, throttle, roll, pitch, yawTrim, rollTrim, pitchTrim;
        yaw = _myCtrl.getYaw();
        throttle = _myCtrl.getThrottle();
        roll = _myCtrl.getRoll();
        pitch = _myCtrl.getPitch();
        yawTrim = _myCtrl.getYawTrim();
        rollTrim = _myCtrl.getRollTrim();
        pitchTrim = _myCtrl.getPitchTrim();

        // Trim is saved only when it differs from the stored copy, so saveSettings does not run on
        // every 20 ms tick.
        if ((yawTrim != MyApp.nSavedYawTrim) || (rollTrim != MyApp.nSavedRollTrim) || (pitchTrim != MyApp.nSavedPitchTrim)) {
            MyApp.nSavedYawTrim = yawTrim;
            MyApp.nSavedRollTrim = rollTrim;
            MyApp.nSavedPitchTrim = pitchTrim;

            MyApp.saveSettings();
        }

        MyApp.nYawTrim = yawTrim;
        MyApp.nRollTrim = rollTrim;
        MyApp.nPitchTrim = pitchTrim;

        // Trims become signed offsets: 140 gives +12 and 100 gives -28.
        yawTrim = yawTrim - 128;
        rollTrim = rollTrim - 128;
        pitchTrim = pitchTrim - 128;
        float a1, a2;
        // Slow speed scales each stick's distance from centre, by 0.6 for roll and pitch and 0.8
        // for yaw. Example: roll 200 becomes 128 + (int)(0.6 * 72) = 171.
        if (nSpeed == 0) {
            a1 = 0.60f;
            a2 = 0.80f;
        } else {
            a1 = a2 = 1.0f;
        }
        yaw = 128 + (int) (a2 * (yaw - 128));
        roll = 128 + (int) (a1 * (roll - 128));
        pitch = 128 + (int) (a1 * (pitch - 128));
        // Flag bits: take-off 0x01, landing 0x02, emergency stop 0x04, headless 0x10, balance
        // 0x80. For example, headless during a take-off pulse gives 0x11.
        int nFlag = 0;
        if (_bTakeOff) nFlag |= 0x01;
        if (_bLanding) nFlag |= 0x02;
        if (b_Banlance) nFlag |= 0x80;
        if (bHeadless) nFlag |= 0x10;
        if (_bEmergencyStop) nFlag |= 0x04;

        // Inside the dead band 96..160 the value stays at the centre, outside it is stretched
        int nYaw = 128;
        // Example at slow speed with the yaw stick at 255: scaled yaw is 229, then 229 - 160 = 69
        // and 128 + (int)(69 / 96 * 127) = 219. A stick at 0 scales to 26 and maps to (int)(26 /
        // 96 * 127) = 34. Values strictly between 96 and 160 send 128.
        if ((yaw <= 96) || (yaw >= 160)) {
            if (yaw <= 96) {
                nYaw = (int) (yaw / 96.0f * 127.0f);
            } else {
                yaw = yaw - 160;
                nYaw = 128 + (int) (yaw / 96.0f * 127.0f);
            }
        }
        // Each trim offset is added to its channel and clamped to 0..255, so the byte casts below
        // cannot wrap.
        if (yawTrim > 0) {
            nYaw += yawTrim;
            if (nYaw > 255) nYaw = 255;
        } else if (yawTrim < 0) {
            nYaw += yawTrim;
            if (nYaw < 0) nYaw = 0;
        }
        if (rollTrim > 0) {
            roll += rollTrim;
            if (roll > 255) roll = 255;
        } else if (rollTrim < 0) {
            roll += rollTrim;
            if (roll < 0) roll = 0;
        }
        if (pitchTrim > 0) {
            pitch += pitchTrim;
            if (pitch > 255) pitch = 255;
        } else if (pitchTrim < 0) {
            pitch += pitchTrim;
            if (pitch < 0) pitch = 0;
        }

        // Throttle below 5 is sent as 0, which gives a small dead zone at the bottom of the stick.
        if (throttle < 5) throttle = 0;
        if (throttle > 255) throttle = 255;

        // This final clamp covers the stretched yaw and any channel whose trim was zero.
        if (nYaw < 0) nYaw = 0;
        if (nYaw > 255) nYaw = 255;
        if (pitch < 0) pitch = 0;
        if (pitch > 255) pitch = 255;
        if (roll < 0) roll = 0;
        if (roll > 255) roll = 255;
        // Packet layout: fixed start byte, roll, pitch, throttle, yaw, flags, XOR check of bytes 1
        // to 5, and fixed end byte. Example: roll, pitch and yaw at 0x80 with zero throttle and
        // flags give a check of 0x80 ^ 0x80 ^ 0x80 = 0x80.
        PhoneCtrlBuf[0] = 0x66;
        PhoneCtrlBuf[1] = (byte) roll;
        PhoneCtrlBuf[2] = (byte) pitch;
        PhoneCtrlBuf[3] = (byte) throttle;
        PhoneCtrlBuf[4] = (byte) nYaw;
        PhoneCtrlBuf[5] = (byte) nFlag;
        PhoneCtrlBuf[6] = (byte) ((PhoneCtrlBuf[1] ^ PhoneCtrlBuf[2] ^ PhoneCtrlBuf[3] ^ PhoneCtrlBuf[4] ^ PhoneCtrlBuf[5]) & 0xff);
        PhoneCtrlBuf[7] = (byte) 0x99;
        // The packet is built on every tick but sent only while MyApp reports the device online.
        if (MyApp.bDeviceOnline) wifination.naSentCmd(PhoneCtrlBuf, 8);
    }

    //---------------------------------------------------------------------------------------------------------------------------
    private void updateJoyStick() {

        // Removing before posting keeps a single 20 ms loop even when this runs repeatedly, as it
        // does on every onResume.
        if (bIsShowCtrl) {
            _HandForSendData.removeCallbacks(RunForSendData);
            _HandForSendData.post(RunForSendData);
            _myCtrl.setVisibility(View.VISIBLE);
            button15.setVisibility(View.VISIBLE);
            button16.setVisibility(View.VISIBLE);
            button17.setVisibility(View.VISIBLE);
            button18.setVisibility(View.VISIBLE);
            button20.setVisibility(View.VISIBLE);

            button14.setBackgroundResource(R.mipmap.on_icon);
            // The flight-button labels appear only if the info panel is already open.
            if (Layout_info.getVisibility() == View.VISIBLE) {
                emergencyLabel.setVisibility(View.VISIBLE);
                takeOffLabel.setVisibility(View.VISIBLE);
                landingLabel.setVisibility(View.VISIBLE);
                balanceLabel.setVisibility(View.VISIBLE);
            }
        } else {
            emergencyLabel.setVisibility(View.INVISIBLE);
            takeOffLabel.setVisibility(View.INVISIBLE);
            landingLabel.setVisibility(View.INVISIBLE);
            balanceLabel.setVisibility(View.INVISIBLE);

            // Hiding the controls also lifts the balance lock set by take-off.
            canBalance = true;
            _HandForSendData.removeCallbacks(RunForSendData);
            _myCtrl.setVisibility(View.INVISIBLE);
            button15.setVisibility(View.INVISIBLE);
            button16.setVisibility(View.INVISIBLE);
            button17.setVisibility(View.INVISIBLE);
            button18.setVisibility(View.INVISIBLE);
            button20.setVisibility(View.INVISIBLE);
            button14.setBackgroundResource(R.mipmap.off_icon);
        }
    }

    private void enableBalanceAfter(int nTime) {
        // Only the latest delay counts, because a pending re-enable is cancelled before the new
        // one is scheduled.
        OnHandler.removeCallbacks(RunnableCanBalance);
        OnHandler.postDelayed(RunnableCanBalance, nTime);
    }

    private void btnPressAware(final View p, final int nID1, final int nID2, int nTime) {
        // Shows nID1 at once and switches to nID2 after nTime ms; a null view is ignored.
        if (p == null) return;
        p.setBackgroundResource(nID1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                p.setBackgroundResource(nID2);
            }
        }, nTime);
    }

    private void dialog(String sMessage, DialogInterface.OnClickListener listener) {
        // Single-button dialog whose listener runs when OK is pressed.
        String sOK = getString(R.string.OK);
        AlertDialog alertDialog = new AlertDialog.Builder(
                this).setMessage(sMessage)
                .setPositiveButton(sOK, listener).create();
        alertDialog.show();
    }

    private void RequestPermision_LoadFiles(final int nCode) {
        // Runs only on Android 6.0 and up when write permission is missing. If the system says a
        // rationale should be shown, it requests directly. Otherwise it first shows the needsd
        // message, and pressing OK requests the permission, sets MyApp's context and calls
        // initStorage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            nCode);
                } else {

                    String msg = getString(R.string.needsd);
                    dialog(msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(StartActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    nCode);
                            MyApp.setContext(StartActivity.this);
                            MyApp.initStorage();
                        }
                    });
                }
            }
        }
    }

    //============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // MyApp gets this activity as its context before any later MyApp call here.
        MyApp.setContext(this);
        wifination.F_AdjBackGround(this, R.mipmap.background);

        m_oHandlerThread = new HandlerThread("MyHandlerThread");
        m_oHandlerThread.start();
        m_oHandler = new Handler(m_oHandlerThread.getLooper());
        _texView = (TextView) findViewById(R.id.textView__word);
        if (_texView != null) {
            _texView.setVisibility(View.INVISIBLE);
        }
        _menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
        Layout_info = (LinearLayout) findViewById(R.id.Layout_info);

        jhSurfaceView = (JH_GLSurfaceView) findViewById(R.id.surfaceView);
        // The stick pad starts in mode 0; the mode is set again after the show calls below.
        _myCtrl = (MyControl) findViewById(R.id.myCtrol);
        _myCtrl.setCtrlMode(0);
        rectime_t = (TextView) findViewById(R.id.Rec_Time);

        button01 = (Button) findViewById(R.id.button01);
        button03 = (Button) findViewById(R.id.button03);
        button04 = (Button) findViewById(R.id.button04);
        button05 = (Button) findViewById(R.id.button05);
        button06 = (Button) findViewById(R.id.button06);
        button07 = (Button) findViewById(R.id.button07);
        button08 = (Button) findViewById(R.id.button08);
        button09 = (Button) findViewById(R.id.button09);
        button10 = (Button) findViewById(R.id.button10);
        button11 = (Button) findViewById(R.id.button11);
        button12 = (Button) findViewById(R.id.button12);
        button14 = (Button) findViewById(R.id.button14);
        button15 = (Button) findViewById(R.id.button15);
        button16 = (Button) findViewById(R.id.button16);
        button17 = (Button) findViewById(R.id.button17);
        button18 = (Button) findViewById(R.id.button18);
        button19 = (Button) findViewById(R.id.button19);
        button20 = (Button) findViewById(R.id.button20);
        button21 = (Button) findViewById(R.id.button21);
        button22 = (Button) findViewById(R.id.button22);

        backLabel = (TextView) findViewById(R.id.textView1);
        photoLabel = (TextView) findViewById(R.id.textView2);
        videoLabel = (TextView) findViewById(R.id.textView3);
        folderLabel = (TextView) findViewById(R.id.textView4);
        speedLabel = (TextView) findViewById(R.id.textView5);
        headlessLabel = (TextView) findViewById(R.id.textView6);
        flypathLabel = (TextView) findViewById(R.id.textView7);
        reverseLabel = (TextView) findViewById(R.id.textView8);
        vrLabel = (TextView) findViewById(R.id.textView9);
        settingLabel = (TextView) findViewById(R.id.textView10);
        gravityLabel = (TextView) findViewById(R.id.textView11);
        controlLabel = (TextView) findViewById(R.id.textView12);
        emergencyLabel = (TextView) findViewById(R.id.textView13);
        takeOffLabel = (TextView) findViewById(R.id.textView14);
        landingLabel = (TextView) findViewById(R.id.textView15);
        balanceLabel = (TextView) findViewById(R.id.textView16);
        button01.setOnClickListener(this);
        button03.setOnClickListener(this);
        button04.setOnClickListener(this);
        button05.setOnClickListener(this);
        button06.setOnClickListener(this);
        button07.setOnClickListener(this);
        button08.setOnClickListener(this);
        button09.setOnClickListener(this);
        button10.setOnClickListener(this);
        button11.setOnClickListener(this);
        button12.setOnClickListener(this);
        button14.setOnClickListener(this);
        button15.setOnClickListener(this);
        button16.setOnClickListener(this);
        button17.setOnClickListener(this);
        button18.setOnClickListener(this);
        button19.setOnClickListener(this);
        button21.setOnClickListener(this);
        button22.setOnClickListener(this);

        jhSurfaceView.setOnClickListener(this);
        // Gravity control is active only while this button is held down
        button20.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                if (bOnTouch) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        bPower = true;
                        showGSensorImgInButton();
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        bPower = false;
                        showGSensorImgInButton();
                    }
                }
                return false;
            }
        });

        // layoutButtons calls setLanguage, which needs the label fields assigned above.
        layoutButtons();
        showHeadlessImgInButton();
        showTrackControlModeInButton();
        showFlipImgInButton();
        show3DImgOnButton();
        showGSensorImgInButton();

        // With bPower false at start, this picks the same mode 0 or 2 that showGSensorImgInButton
        // already set from bAltControl.
        if (MyApp.bAltControl) {
            _myCtrl.setCtrlMode(2);
        } else {
            _myCtrl.setCtrlMode(0);
        }
        // Restores the trims that sendControlData saved on earlier runs.
        _myCtrl.setYawTrim(MyApp.nSavedYawTrim);
        _myCtrl.setRollTrim(MyApp.nSavedRollTrim);
        _myCtrl.setPitchTrim(MyApp.nSavedPitchTrim);

        // The subscribers use the button and label fields, so registration comes after they are
        // all assigned.
        EventBus.getDefault().register(this);
        RequestPermision_LoadFiles(0);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops status events from reaching this screen while it is torn down.
        // Pending camera setup and the timer poll are removed before the thread quits.
        EventBus.getDefault().unregister(this);
        m_oHandler.removeCallbacks(RunnableForSetConfig);
        _rec_Time_Handler.removeCallbacks(ReccordTimerRunable);
        m_oHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the screen leaves the foreground, the packet loop stops and the library is
        // told to stop recording and streaming.
        _HandForSendData.removeCallbacks(RunForSendData);
        wifination.naStopRecord_All();
        wifination.naStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.setContext(this);
        // The controls are always shown again after a resume, which also restarts the send loop.
        bIsShowCtrl = true;
        updateJoyStick();
        // Camera setup waits 30 ms on the main thread, then another 25 ms on the background
        // thread. Removing first stops quick pause and resume cycles from queuing two inits.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_oHandler.removeCallbacks(RunnableForSetConfig);
                m_oHandler.postDelayed(RunnableForSetConfig, 25);
            }
        }, 30);
    }
}
