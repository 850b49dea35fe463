/*
 * Exercises the toilet detail screen against the test server. It checks the record's address,
 * state, service icons and photo banner. It then checks the comment list: its count, newest-first
 * order, photo thumbnails, pull-to-refresh, paging and big-image viewer. postComment sends
 * comments straight to the server as user 13900000000. Each test makes its own toilet so that its
 * counts start at zero. openInfo waits for the count text; startInfo does not.
 */
package com.selrerel.smarttoilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Map;

public class InfoActivityTest extends ServerTestBase {

    /**
     * One image file, sent as a comment photo.
     */
    static final File PHOTO = new File("stubs/server/upload/wc1.png");

    @Test
    public void showsToiletRecord() throws Exception {
        InfoActivity info = openInfo(toilet("03", "01,03", "/upload/wc1.png", "/upload/wc2.png"));
        // toilets is the counter that toilet() just raised, so it numbers this record.
        assertEquals("公厕 " + toilets, info.tv_address.getText().toString());
        assertEquals("开放", info.tv_status.getText().toString());
        // State "03" reads as open, with the state01 colour.
        assertEquals(info.getColor(R.color.state01), ((ColorDrawable) info.tv_status.getBackground()).getColor());
        // Service "01,03" shows the first and third icons and hides the second.
        assertEquals(View.VISIBLE, info.img_01.getVisibility());
        assertEquals(View.GONE, info.img_02.getVisibility());
        assertEquals(View.VISIBLE, info.img_03.getVisibility());
        // There is one banner page per photo.
        assertEquals(2, info.topBanner.getChildCount());
    }

    @Test
    public void otherStatesShowClosed() throws Exception {
        // Each non-open state has its own text, but both share the state02 colour.
        String[][] states = {{"01", "未启用"}, {"02", "停用"}};
        for (String[] state : states) {
            InfoActivity info = openInfo(toilet(state[0], null));
            assertEquals(state[1], info.tv_status.getText().toString());
            assertEquals(info.getColor(R.color.state02), ((ColorDrawable) info.tv_status.getBackground()).getColor());
        }
    }

    @Test
    public void pullDownRefreshesList() throws Exception {
        Map<String, Object> record = toilet("03", "");
        postComment(record.get("id"), "旧留言");
        InfoActivity info = openInfo(record);
        // Posted after the screen has loaded, so only a refresh can show it.
        postComment(record.get("id"), "新留言");
        View frame = info.findViewById(R.id.ptrFL_list);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to 600 in 10-pixel steps, all at one timestamp, then a release;
        // PtrFrameLayout begins the refresh when the release leaves it refreshing.
        for (int y = 10; y <= 600; y += 10) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        waitFor(() -> info.tv_count.getText().toString().equals("留言 (2条)"));
        assertEquals(2, info.listData.size());
        // The newest comment comes first.
        assertEquals("新留言", ((Map) info.listData.get(0)).get("content"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void listsFirstPageOfComments() throws Exception {
        Map<String, Object> record = toilet("03", "");
        postComment(record.get("id"), "没有图片");
        postComment(record.get("id"), "有图片", PHOTO);
        InfoActivity info = openInfo(record);
        assertEquals("留言 (2条)", info.tv_count.getText().toString());
        waitFor(() -> info.rv_list.getChildCount() == 2);
        View newest = info.rv_list.getChildAt(0);
        assertEquals("13900000000", ((TextView) newest.findViewById(R.id.tv_phone)).getText().toString());
        // The time is shown as year-month-day, then hours:minutes:seconds.
        assertTrue(((TextView) newest.findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("有图片", ((TextView) newest.findViewById(R.id.tv_content)).getText().toString());
        RecyclerView images = newest.findViewById(R.id.rv_images);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(1, images.getAdapter().getItemCount());
        // A comment with no photos hides its image row.
        assertEquals(View.GONE, info.rv_list.getChildAt(1).findViewById(R.id.rv_images).getVisibility());
    }

    @Test
    public void loadsMoreAtEndOfList() throws Exception {
        Map<String, Object> record = toilet("03", "");
        for (int i = 0; i < 12; i++) {
            postComment(record.get("id"), "留言" + i);
        }
        InfoActivity info = openInfo(record);
        // Bringing the end of the list into view makes PtrFrameLayout ask for the next page.
        info.rv_list.scrollToPosition(9);
        waitFor(() -> info.listData.size() == 12);
        // The oldest comment ends the list.
        assertEquals("留言0", ((Map) info.listData.get(11)).get("content"));
        // Load more is off once the server has nothing further.
        assertFalse(((PtrFrameLayout) info.findViewById(R.id.ptrFL_list)).isLoadMoreEnable());
    }

    @Test
    public void thumbnailOpensItsBigImage() throws Exception {
        Map<String, Object> record = toilet("03", "");
        postComment(record.get("id"), "两张图", PHOTO, new File("stubs/server/upload/wc2.png"));
        InfoActivity info = openInfo(record);
        waitFor(() -> info.rv_list.getChildCount() == 1);
        RecyclerView images = info.rv_list.getChildAt(0).findViewById(R.id.rv_images);
        waitFor(() -> images.getChildCount() == 2);
        // Tapping the second thumbnail opens a dialog whose first view shows that comment's second
        // big image.
        images.getChildAt(1).performClick();
        ViewGroup viewer = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        String big = App.getServerRootURL() + ((String) ((Map) info.listData.get(0)).get("big")).split(",")[1];
        // The loader's key for the view starts with the image's full URL, followed by "_".
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) viewer.getChildAt(0)).startsWith(big + "_"));
    }

    @Test
    public void failedAnswerEndsRefresh() throws Exception {
        for (String body : new String[] {"{\"success\":false}", "<html>error</html>"}) {
            answerWith(body);
            // startInfo is used because the count never gets text on a failed answer.
            InfoActivity info = startInfo(toilet("03", ""));
            PtrFrameLayout frame = info.findViewById(R.id.ptrFL_list);
            // Moves the main looper's clock on 200 ms before waiting for the refresh to end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Either a false success flag or HTML must still end the refresh.
            waitFor(() -> !frame.isRefreshing());
            assertEquals("", info.tv_count.getText().toString());
        }
    }

    @Test
    public void commentButtonAsksForBindingFirst() throws Exception {
        Map<String, Object> record = toilet("03", "");
        InfoActivity info = openInfo(record);
        // With no phone in the prefs, the button opens the binding screen.
        info.tv_comment.performClick();
        assertEquals(BindActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.userSettings.edit().putString("userPhoto", "13800000000").commit();
        info.tv_comment.performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        // Once bound, it opens the comment screen with the toilet's id as "wcid".
        assertEquals(record.get("id"), next.getStringExtra("wcid"));
    }

    @Test
    public void backClosesEachScreen() throws Exception {
        Activity[] screens = {openInfo(toilet("03", "")), Robolectric.setupActivity(BindActivity.class),
                Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("wcid", "1")).setup().get()};
        for (Activity screen : screens) {
            // The back icon finishes each screen.
            screen.findViewById(R.id.iftv_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
