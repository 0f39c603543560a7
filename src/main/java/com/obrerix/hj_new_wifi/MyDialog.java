/*
 * Builds a confirm box in code: a title, a message and a row of OK and Cancel buttons on a dark
 * grey background. setContent fills in the text and packs the caller's item and id into one tag. A
 * click on either button posts an EventBus event that the screen showing the box subscribes to;
 * the box does not hide itself.
 */
package com.obrerix.hj_new_wifi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerix.hj_new_wifi_720P_new.R;

import org.simple.eventbus.EventBus;

// The confirm box: OK posts "Mydlg.OK" with item * 256 + id, Cancel posts "Mydlg.Cancel"
public class MyDialog extends LinearLayout implements View.OnClickListener
{
    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    /**
     * Stays 0 until setContent runs.
     */
    private int tag;

    public MyDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        titleView = new TextView(context);
        messageView = new TextView(context);
        okButton = new Button(context);
        okButton.setText(R.string.OK);
        okButton.setOnClickListener(this);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.Cancel);
        cancelButton.setOnClickListener(this);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(okButton);
        buttons.addView(cancelButton);
        addView(titleView);
        addView(messageView);
        addView(buttons);
    }

    public void setContent(String title, String message, int id, int item)
    {
        titleView.setText(title);
        messageView.setText(message);
        // With id between 0 and 255 the two parts stay separate, for example item 2 and id 5 give
        // 517, which a receiver can split as 517 >> 8 = 2 and 517 & 0xff = 5.
        tag = item * 256 + id;
    }

    @Override
    public void onClick(View v)
    {
        if (v == okButton)
        {
            // Posts the tag under "Mydlg.OK", so only subscribers to that tag receive it.
            EventBus.getDefault().post(tag, "Mydlg.OK");
        }
        else
        {
            // Any click that is not on OK counts as Cancel; the payload is a fixed string, so the
            // receiver cannot tell which box was cancelled.
            EventBus.getDefault().post("Cancel", "Mydlg.Cancel");
        }
    }
}
