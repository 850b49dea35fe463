/*
 * Checks the start screen: toilet names loaded from the test server, the tapped row's record
 * passed on to InfoActivity, and an empty list when the reply is not JSON.
 */
package com.selrerel.smarttoilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.selrerel.smarttoilet.util.SerializableMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void listsToiletsAndOpensTheTappedOne() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Names come from each row's "addressmemo", in reply order.
        assertEquals("火车站北广场公厕", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 carries the record with id "2", so taps and names index the same rows.
        assertEquals("2", ((SerializableMap) next.getSerializableExtra("data")).getMap().get("id"));
    }

    @Test
    public void unreadableAnswerListsNothing() throws Exception {
        answerWith("<html>error</html>");
        ListView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.lv_list);
        // There is no state to wait for here, so the test sleeps to let the fetch finish, then
        // runs its message.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.getAdapter());
    }
}
