/*
 * Test screen built entirely in code: a numeric field and a button. Tapping the button parses the
 * text into ImUtils.unreadCount, posts a NotifyMarker on the default EventBus so subscribers can
 * react to the new value, then closes the screen.
 */
package com.welretra.radella.im;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.im.notify.NotifyMarker;

import org.greenrobot.eventbus.EventBus;

public class VipTestActivity extends LoginAwareActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText input = new EditText(this);
        input.setWidth(200);
        input.setHeight(30);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        Button btn = new Button(this);
        btn.setWidth(50);
        btn.setHeight(30);
        btn.setText("购买");

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = input.getText().toString();
                // Empty input returns early and leaves the screen open.
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                // A value the integer parse rejects, such as one beyond int range, throws and is
                // only logged, so nothing is posted and the screen stays open.
                try {
                    ImUtils.unreadCount = Integer.valueOf(s);
                    EventBus.getDefault().post(new NotifyMarker());
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(input);
        linearLayout.addView(btn);

        setContentView(linearLayout);
    }
}
