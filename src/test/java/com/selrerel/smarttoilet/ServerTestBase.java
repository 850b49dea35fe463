package com.selrerel.smarttoilet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selrerel.smarttoilet.util.SerializableMap;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import fi.iki.elonen.NanoHTTPD;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the server stand-in on 127.0.0.1, with the "setting"
 * prefs pointing App at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    static StubServer server;
    /**
     * Counts toilet() calls across the class, so every record gets a new id.
     */
    static int toilets;
    /**
     * Servers from answerWith are stopped after each test.
     */
    static final List<NanoHTTPD> answering = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; one server serves the whole class.
        server = new StubServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Robolectric gives each test a fresh application, so the address is set again before
        // every test.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("serverIp", "127.0.0.1")
                .putString("serverPort", String.valueOf(server.getListeningPort())).commit();
    }

    @After
    public void releaseImageLoader() {
        // App.onCreate initialises the loader again in the next test's application.
        ImageLoader.getInstance().destroy();
        // Stopping these servers, together with pointAtServer's port, sends the next test back to
        // StubServer.
        answering.forEach(NanoHTTPD::stop);
        answering.clear();
    }

    /** Points the app at a server on 127.0.0.1 that answers every request with body. */
    static void answerWith(String body) throws IOException {
        NanoHTTPD other = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(body);
            }
        };
        other.start();
        answering.add(other);
        // Only the port changes, and the next pointAtServer sets it back.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("serverPort", String.valueOf(other.getListeningPort())).commit();
    }

    /** Runs the main looper, its clock going on, until condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A condition that already holds returns at once. Each round advances the looper 50 ms and
        // sleeps 20 ms so background requests can finish.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A toilet record as the server's list gives it, under a new id so that its comments are its own. */
    static Map<String, Object> toilet(String state, String service, String... photos) {
        Map<String, Object> record = new HashMap<>();
        // Pre-increment makes the first record "t1" and leaves toilets equal to the number in its
        // address.
        record.put("id", "t" + ++toilets);
        record.put("addressmemo", "公厕 " + toilets);
        record.put("state", state);
        record.put("service", service);
        List<Map<String, String>> photoList = new ArrayList<>();
        for (String photo : photos) {
            // Each photo becomes a map holding its path under "big".
            photoList.add(Collections.singletonMap("big", photo));
        }
        record.put("photo", photoList);
        return record;
    }

    /** Opens InfoActivity on the record. */
    static InfoActivity startInfo(Map<String, Object> record) {
        SerializableMap data = new SerializableMap();
        data.setMap(record);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("data", data);
        // setup() runs create, start and resume, so the first request is already sent.
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    /** Opens InfoActivity on the record and waits for its first page of comments. */
    static InfoActivity openInfo(Map<String, Object> record) throws InterruptedException {
        InfoActivity info = startInfo(record);
        // tv_count stays empty until a page arrives, so after a failed answer this times out.
        waitFor(() -> info.tv_count.getText().length() > 0);
        return info;
    }

    /** Posts a comment to the server as another user would. */
    static void postComment(Object wcid, String content, File... photos) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .addFormDataPart("wcid", (String) wcid).addFormDataPart("content", content).addFormDataPart("userid", "13900000000");
        for (File photo : photos) {
            body.addFormDataPart("files", photo.getName(), RequestBody.create(MediaType.parse(CommentActivity.TYPE), photo));
        }
        // The call blocks the test thread, and the response is closed unread.
        new OkHttpClient().newCall(new Request.Builder().url(App.getServerBaseURL() + "comments").post(body.build()).build()).execute().close();
    }

    /** Clicks the first view that shows text, as a user taps a button. */
    static void clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches contained text ignoring case; if nothing matches, get(0)
        // throws.
        views.get(0).performClick();
    }
}
