package com.selrerel.smarttoilet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: runs the app in Robolectric, its host, against the server stand-in, and
 * prints what the screens show. Not a test; run it with mvn -Dtest=Start.
 */
public class Start extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null);
        System.out.println("== Toilets");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(list.getAdapter().getItem(i));
        }
        // Robolectric starts no activity itself, so InfoActivity is built from the Intent the tap
        // started.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        TextView count = info.findViewById(R.id.tv_count);
        // Waits for the first page so the count line has text.
        waitFor(() -> count.getText().length() > 0);
        System.out.println("== " + ((TextView) info.findViewById(R.id.tv_address)).getText());
        System.out.println(((TextView) info.findViewById(R.id.tv_status)).getText());
        System.out.println(count.getText());
    }
}
