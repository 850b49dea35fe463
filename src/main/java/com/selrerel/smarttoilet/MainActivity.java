/*
 * Shows the toilet list and opens the tapped toilet's details. onCreate wires the row click, then
 * starts a background thread that fetches "getWcList" through HttpUtil. The reply reaches handler
 * as message 1, which parses it with Gson. Only when "success" is Boolean true does it replace
 * listData with the "rows" list and show each row's "addressmemo". The click handler indexes that
 * same listData, so a row's position always picks the record its name came from.
 */
package com.selrerel.smarttoilet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrerel.smarttoilet.util.HttpUtil;
import com.selrerel.smarttoilet.util.SerializableMap;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
    ListView lv_list;
    /**
     * Replaced by the handler rather than filled; until then the list has no adapter and no rows
     * to tap.
     */
    List listData = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SerializableMap serializableMap = new SerializableMap();
                // A Bundle takes a Serializable, so the record travels wrapped in SerializableMap
                // under the "data" key.
                serializableMap.setMap((Map) listData.get(position));
                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("data", serializableMap);
                intent.putExtras(data);
                startActivity(intent);
            }
        });
        //获取公厕列表
        new Thread(new Runnable() {
            public void run() {
                // The network call runs off the main thread, and only the Handler touches the
                // views.
                handler.sendMessage(handler.obtainMessage(1, HttpUtil.get("getWcList")));
            }
        }).start();
    }

    /**
     * Built when the activity object is constructed on the main thread, so it exists before
     * onCreate starts the thread, and its messages run on the main looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map resultMap = null;
            try {
                // A reply that is not JSON, such as an HTML error page, throws here and leaves
                // resultMap null, so the list stays without an adapter.
                resultMap = new Gson().fromJson((String) msg.obj, Map.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // Gson reads a JSON true as Boolean, so a missing flag or any other value skips the
            // update.
            if (resultMap != null && Boolean.TRUE.equals(resultMap.get("success"))) {
                listData = (List) resultMap.get("rows");
                List<String> names = new ArrayList<String>();
                for (Object row : listData) {
                    names.add((String) ((Map) row).get("addressmemo"));
                }
                lv_list.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, names));
            }
        }
    };
}
