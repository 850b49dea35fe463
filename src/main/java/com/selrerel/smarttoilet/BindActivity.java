/*
 * Binds a phone number through a verification code. Tapping the get-code view sends a code request
 * on a worker thread and starts a 60-second countdown thread, while onBind sends phone and code to
 * the login endpoint on another worker thread. All results return through one Handler on the main
 * thread, keyed by message what: 0 for countdown ticks, 1 for a login response, 2 for a login
 * failure. On success the phone is saved in the "setting" preferences and the activity closes.
 */
package com.selrerel.smarttoilet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerel.smarttoilet.util.HttpUtil;
import com.selrerel.smarttoilet.widget.IconFontTextview;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.Map;

public class BindActivity extends Activity implements View.OnClickListener {

    IconFontTextview iftv_back;
    TextView tv_getCode;
    EditText et_phone, et_code;

    LoadingDialog loadingDialog = null;

    SharedPreferences userSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);

        userSettings=getSharedPreferences("setting",Context.MODE_PRIVATE);

        tv_getCode = (TextView) findViewById(R.id.tv_getCode);
        tv_getCode.setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_phone);
        // Only digits can be typed, so the later length checks are the only other format checks on
        // phone and code.
        et_phone.setKeyListener(DigitsKeyListener.getInstance("1234567890"));

        et_code = (EditText) findViewById(R.id.et_code);
        et_code.setKeyListener(DigitsKeyListener.getInstance("1234567890"));

        iftv_back = (IconFontTextview) findViewById(R.id.iftv_back);
        iftv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_getCode) {

            final String strPhone = et_phone.getText().toString().trim();
            if ((strPhone.equals("") == false) && (strPhone.length() == 11)) {
                // Disabled at once so a second tap can't start another request and countdown
                // before the first tick arrives.
                tv_getCode.setClickable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url = "getPassCode?phone=" + strPhone;
                            // The response is ignored; the countdown runs whether or not this
                            // request succeeds.
                            HttpUtil.get(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // obtainMessage() leaves what at 0, so each tick lands in case 0; i runs
                        // from 59 down to 0, one per second, 60 ticks in all.
                        for (int i = 59; i >= 0; i--) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = i;
                            handler.sendMessage(msg);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                Toast.makeText(this, "请正确输入手机号！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onBind(View view) {
        final String strPhone = et_phone.getText().toString().trim();
        final String strCode = et_code.getText().toString().trim();
        // The phone must be 11 characters and the code 6; otherwise a toast is shown and no
        // request is sent.
        if ((strPhone.equals("") == false) && (strPhone.length() == 11)) {
            if ((strCode.equals("") == false) && (strCode.length() == 6)) {

                loadingDialog = new LoadingDialog(this);
                loadingDialog.setLoadingText("加载中...").show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url = "login?phone=" + strPhone + "&code=" + strCode;
                            String resultStr = HttpUtil.get(url);
                            // what 1 carries the raw response string; any exception, network ones
                            // included, becomes what 2 with no payload.
                            handler.sendMessage(handler.obtainMessage(1, resultStr));
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(2, null));
                        }
                    }
                }).start();
            }else{
                Toast.makeText(this, "请输入6位验证码！", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "请正确输入手机号！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created as a field while the activity is constructed, so it uses the main thread's looper
     * and worker threads can reach the views only through its messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // At 0 the view is clickable again with a retry label; other ticks show the
                    // seconds left, e.g. arg1 59 gives "(59)秒".
                    if (msg.arg1 == 0) {
                        tv_getCode.setText("重新获取");
                        tv_getCode.setClickable(true);
                    } else {
                        tv_getCode.setText("(" + msg.arg1 + ")秒");
                        tv_getCode.setClickable(false);
                    }
                    break;
                case 1:
                    // loadingDialog is set in onBind before the thread that sends what 1 or 2
                    // starts, so it is non-null here.
                    loadingDialog.close();
                    String resultStr = (String)msg.obj;
                    Gson gson = new Gson();
                    Map resultMap = null;
                    try {
                        resultMap = gson.fromJson(resultStr, Map.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // Only a JSON boolean true under "success" counts; unparseable text, a missing
                    // key or any other value ends in the error toast.
                    if(resultMap!=null && Boolean.TRUE.equals(resultMap.get("success"))){
                        SharedPreferences.Editor editor=userSettings.edit();
                        // Stored under the key "userPhoto", which CommentActivity reads as the
                        // user's phone, so both must use the same key.
                        editor.putString("userPhoto",et_phone.getText().toString().trim());
                        // The activity closes only if the write is committed; otherwise it stays
                        // open with no message.
                        if(editor.commit()){
                            finish();
                        }
                    }else{
                        Toast.makeText(BindActivity.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // A failed request only closes the dialog, with no toast.
                    loadingDialog.close();
                    break;
            }

        }
    };
}
