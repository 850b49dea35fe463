/*
 * Drives the comment screen: taking photos through a camera activity registered in the package
 * manager, removing them, and submitting text with photos to the test server. Each test starts
 * with a bound phone in the "setting" prefs and a new toilet record whose id goes in the "wcid"
 * extra. takePhoto plays the camera's part: it writes a JPEG to the file the activity named and
 * returns RESULT_OK.
 */
package com.selrerel.smarttoilet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Native graphics make bitmaps really drawn, compressed and decoded, which the thumbnail size
 * checks need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentActivityTest extends ServerTestBase {

    Map<String, Object> record;
    CommentActivity comment;

    @Before
    public void open() {
        // Photos go to external storage, which on a device lies under /storage; one folder for
        // all tests, as FileProvider keeps the roots it has read.
        File storage = new File("target/storage").getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // A stored phone counts as bound, and the submitted comment carries it as "userid".
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("userPhoto", "13800000003").commit();
        record = toilet("03", "");
        comment = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("wcid", (String) record.get("id"))).setup().get();
    }

    /**
     * Tiles are the children of rv_photos; the last one is the add tile, which takePhoto taps.
     */
    View tile(int position) {
        return comment.rv_photos.getChildAt(position);
    }

    /** Grants the camera and storage and installs a camera. */
    void allowCamera() {
        // Without both grants, the add tile only asks for them, as the first click in
        // addsAndRemovesPhotos shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("camera", "camera.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The DEFAULT category lets the capture intent resolve to this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** Taps the add tile; the camera writes a 300x200 photo where it is told and answers RESULT_OK. */
    void takePhoto() throws Exception {
        int tiles = comment.rv_photos.getChildCount();
        tile(tiles - 1).findViewById(R.id.imageViewBig).performClick();
        Intent capture = shadowOf(comment).getNextStartedActivityForResult().intent;
        // The photo's target is handed out through the app's FileProvider authority.
        assertEquals("com.selrerel.smarttoilet.provider", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // Writes where the activity expects the picture, as a real camera would.
        try (FileOutputStream out = new FileOutputStream(comment.imageFilePath)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(comment).receiveResult(capture, Activity.RESULT_OK, null);
        // The added photo shows as one more tile.
        waitFor(() -> comment.rv_photos.getChildCount() == tiles + 1);
    }

    @Test
    public void addsAndRemovesPhotos() throws Exception {
        tile(0).findViewById(R.id.imageViewBig).performClick();
        // Before any grant, tapping add requests camera and then storage, in that order.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(comment).getLastRequestedPermission().requestedPermissions);
        allowCamera();
        takePhoto();
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) tile(0).findViewById(R.id.imageViewBig)).getDrawable()).getBitmap();
        // The 300x200 photo shows as a 100x100 centre-cropped thumbnail.
        assertEquals(100, thumbnail.getWidth());
        assertEquals(100, thumbnail.getHeight());
        tile(0).findViewById(R.id.imageViewSmall).performClick();
        waitFor(() -> comment.rv_photos.getChildCount() == 1);
        // Removing the only photo leaves one tile, with "hehe" as the first entry of imageUrls.
        assertEquals("hehe", comment.imageUrls.get(0));
    }

    @Test
    public void submitsContentWithPhotos() throws Exception {
        clickText(comment, "提交");
        assertEquals("留言内容不能为空！", ShadowToast.getTextOfLatestToast());
        // Empty content is refused before any loading dialog is made.
        assertNull(comment.loadingDialog);
        allowCamera();
        takePhoto();
        takePhoto();
        comment.et_content.setText("很干净");
        clickText(comment, "提交");
        waitFor(comment::isFinishing);
        Map<String, String> stored = server.comments.get(server.comments.size() - 1);
        assertEquals(record.get("id"), stored.get("wcid"));
        assertEquals("13800000003", stored.get("userid"));
        // The two photos are stored as two comma-separated paths under "big".
        assertEquals(2, stored.get("big").split(",").length);
        InfoActivity info = openInfo(record);
        // The new comment comes first in the toilet's comment list.
        assertEquals("很干净", ((Map) info.listData.get(0)).get("content"));
    }

    @Test
    public void unreadableAnswerFailsSubmit() throws Exception {
        comment.et_content.setText("很干净");
        for (String body : new String[] {"{}", "<html>error</html>"}) {
            answerWith(body);
            ShadowToast.reset();
            clickText(comment, "提交");
            // Neither an empty object nor HTML counts as success, and the toast is cleared each
            // round so the wait sees this attempt's toast.
            waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(comment.isFinishing());
        }
    }
}
