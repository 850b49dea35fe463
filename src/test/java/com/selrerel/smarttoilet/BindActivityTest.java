/*
 * Checks the phone-binding screen against the test server. The code button accepts only an
 * 11-digit number and then counts down. Binding succeeds only with the code the server issued, and
 * it stores the phone. Unreadable answers leave the screen open.
 */
package com.selrerel.smarttoilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BindActivityTest extends ServerTestBase {

    BindActivity bind;

    @Before
    public void open() {
        bind = Robolectric.setupActivity(BindActivity.class);
    }

    @Test
    public void getCodeNeedsElevenDigitsThenCountsDown() throws Exception {
        // Seven digits are refused with a toast and never sent, as the last assertion confirms.
        bind.et_phone.setText("1380000");
        bind.tv_getCode.performClick();
        assertEquals("请正确输入手机号！", ShadowToast.getTextOfLatestToast());
        bind.et_phone.setText("13800000001");
        bind.tv_getCode.performClick();
        // The button text becomes a count in brackets, and the server has recorded a code for the
        // number.
        waitFor(() -> bind.tv_getCode.getText().toString().matches("\\(\\d+\\)秒") && server.codes.containsKey("13800000001"));
        assertFalse(bind.tv_getCode.isClickable());
        assertFalse(server.codes.containsKey("1380000"));
    }

    @Test
    public void bindsOnlyWithServersCode() throws Exception {
        bind.et_phone.setText("13800000002");
        bind.tv_getCode.performClick();
        waitFor(() -> server.codes.containsKey("13800000002"));
        String code = server.codes.get("13800000002");
        bind.et_code.setText("12345");
        clickText(bind, "绑定");
        assertEquals("请输入6位验证码！", ShadowToast.getTextOfLatestToast());
        // This is the server's code plus one, wrapped to six digits, so it always differs yet
        // passes the length check: 999999 becomes 000000.
        bind.et_code.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        clickText(bind, "绑定");
        waitFor(() -> "验证码输入有误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        bind.et_code.setText(code);
        clickText(bind, "绑定");
        waitFor(bind::isFinishing);
        // The phone is saved under "userPhoto" in the "setting" prefs.
        assertEquals("13800000002", bind.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("userPhoto", ""));
    }

    @Test
    public void unreadableAnswerFailsBinding() throws Exception {
        for (String body : new String[] {"{}", "<html>error</html>"}) {
            answerWith(body);
            bind.et_phone.setText("13800000004");
            bind.et_code.setText("123456");
            // Cleared each round so the wait needs a toast from this attempt, not the previous
            // one.
            ShadowToast.reset();
            clickText(bind, "绑定");
            waitFor(() -> "验证码输入有误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(bind.isFinishing());
        }
    }
}
