/*
 * Collects feedback text and a phone number. Only the emptiness of the feedback text is checked;
 * after that, a HUD shows for three seconds, then a thanks toast appears and the screen finishes
 * one second later. Both delays run through mHandler on the main thread, message 0 first and then
 * message 1.
 */
package com.ralrebex.anim.plant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

public class FeedBackActivity extends BaseActivity {

    private EditText input , phone;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("提交中...");
        input = findViewById(R.id.feedback_input);
        phone = findViewById(R.id.feedback_phone_input);

    }

    public void ClickCommitAction(View sender) {
        // Whitespace counts as input; only a completely empty field is rejected.
        if (input.getText().toString().length() <= 0) {
            Toast.makeText(FeedBackActivity.this, "请输入您的诉求", Toast.LENGTH_LONG).show();
            return;
        }

        hud.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 3 * 1000);
    }
    /**
     * Message 0 dismisses the HUD, shows the toast and schedules message 1 a second later; message
     * 1 closes the screen.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hud.dismiss();
                //提示反馈成功
                Toast.makeText(FeedBackActivity.this, "感谢您的支持与互动", Toast.LENGTH_SHORT).show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(1);
                    }
                }, 1000);
            }
            if(msg.what==1){
                finish();
            }

        }
    };

    @Override
    public void onDestroy() {
        // The thanks and finish still pending belong to this screen alone.
        mHandler.removeCallbacksAndMessages(null);
        hud.dismiss();
        super.onDestroy();
    }
}
