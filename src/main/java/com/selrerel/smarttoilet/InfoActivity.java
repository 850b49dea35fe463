/*
 * Shows one toilet record passed in by the launching intent, along with a paged, pull-to-refresh
 * list of its comments. onCreate copies the record from the "data" extra into dataMap, fills the
 * address, status, service icons and banner, and takes wcid from its "id". Each refresh or
 * load-more sets the shared page field and calls loadList, which fetches on a worker thread and
 * posts the raw response to handler. On the main thread, handler parses that response and either
 * replaces or appends rows in listData, then switches load-more on or off. The comment button
 * opens binding or commenting depending on whether a phone is stored.
 */
package com.selrerel.smarttoilet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.donkingliang.banner.CustomBanner;
import com.selrerel.smarttoilet.adapter.CommentRecyclerViewAdapter;
import com.selrerel.smarttoilet.util.HttpUtil;
import com.selrerel.smarttoilet.util.SerializableMap;
import com.selrerel.smarttoilet.widget.IconFontTextview;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoActivity extends Activity{
    IconFontTextview iftv_back;
    TextView tv_address;
    TextView tv_count;
    TextView tv_status;
    TextView tv_comment;
    ImageView img_01;
    ImageView img_02;
    ImageView img_03;
    CustomBanner topBanner;
    Map dataMap;
    RecyclerView rv_list;
    CommentRecyclerViewAdapter adapter;
    private RecyclerAdapterWithHF mAdapter;
    List listData;
    /**
     * Stays empty until onCreate reads the record's "id". Both loadList and the comment button
     * send this value.
     */
    String wcid="";
    private PtrClassicFrameLayout ptrFrameLayout;
    ImageLoader imageLoader;
    LoadingDialog loadingDialog = null;
    private DisplayImageOptions options;
    /**
     * One-based page number. The refresh and load-more callbacks write it on the main thread, the
     * worker thread in loadList reads it to build the URL, and handler reads it to choose between
     * replacing and appending.
     */
    int page=1;
    SharedPreferences userSettings;
    /**
     * Read only once, in onCreate, so loadList keeps sending the old value after a later binding.
     * The comment button instead rereads the prefs on each tap.
     */
    String userPhone="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // The "setting" prefs hold the bound phone number under "userPhoto". An empty one means the
        // user is not bound yet.
        userSettings = getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        userPhone=userSettings.getString("userPhoto","");
        //初始化
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(layoutManager);
        listData=new ArrayList();
        adapter=new CommentRecyclerViewAdapter(InfoActivity.this,listData);
        // The list shows the header/footer wrapper, but listData belongs to the inner adapter, and
        // handler notifies that inner adapter after each change.
        mAdapter = new RecyclerAdapterWithHF(adapter);
        rv_list.setAdapter(mAdapter);
        //下拉刷新控件
        ptrFrameLayout=(PtrClassicFrameLayout)findViewById(R.id.ptrFL_list);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setResistance(1.7f);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(1000);
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        // Posted with a delay so the first refresh starts only after onCreate has returned and
        // wcid is set. It reaches loadList through onRefreshBegin with page 1.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.autoRefresh(true);
            }
        }, 150);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes handler clear the list and replace it rather than append to
                // it.
                page=1;
                loadList();
            }
        });
        //加载下一页
        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request and not rolled back if it fails. On failure
                // load-more is switched off instead, and a later refresh resets the page.
                page++;
                loadList();
            }
        });
        //初始化选件
        tv_status=(TextView)findViewById(R.id.tv_status);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_comment=(TextView)findViewById(R.id.tv_comment);
        tv_count=(TextView)findViewById(R.id.tv_count);
        iftv_back=(IconFontTextview)findViewById(R.id.iftv_back);
        img_01=(ImageView)findViewById(R.id.img_01);
        img_02=(ImageView) findViewById(R.id.img_02);
        img_03=(ImageView) findViewById(R.id.img_03);
        //绑定点击事件
        initEvent();
        //初始化imageLoader
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        //初始化广告轮播
        topBanner = findViewById(R.id.topBanner);
        //获取参数
        SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("data");
        if(serializableMap!=null)
        {
            dataMap=(Map)serializableMap.getMap();
            //广告轮播
            List imgList= (List) dataMap.get("photo");
            if(imgList!=null)
            {
                updateBanner(imgList);
            }
        }

        if(dataMap!=null)
        {
            //地点
            tv_address.setText((String) dataMap.get("addressmemo"));
            //公厕ID
            wcid=(String)dataMap.get("id");
            //营业状态
            String status = (String) dataMap.get("state");
            // "03" gets the first text with color state01 and "01" gets the second. Every other
            // value gets the third; the last two both use state02.
            if (status.equals("03")) {
                tv_status.setText("开放");
                tv_status.setBackgroundColor(getResources().getColor(R.color.state01));
            } else if (status.equals("01")) {
                tv_status.setText("未启用");
                tv_status.setBackgroundColor(getResources().getColor(R.color.state02));
            } else {
                tv_status.setText("停用");
                tv_status.setBackgroundColor(getResources().getColor(R.color.state02));
            }
            //特色
            String serviceStr=(String) dataMap.get("service");
            if(serviceStr!=null){
                // "service" is a comma-separated list of codes. For example, "01,03" shows img_01
                // and img_03 and leaves img_02 as the layout set it. Codes other than these three
                // are ignored.
                String[] serviceArr=serviceStr.split(",");
                for (int i=0;i<serviceArr.length;i++){
                    if (serviceArr[i].equals("01")){
                        img_01.setVisibility(View.VISIBLE);
                    }else if (serviceArr[i].equals("02")){
                        img_02.setVisibility(View.VISIBLE);
                    }else if (serviceArr[i].equals("03")){
                        img_03.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Each map in the list becomes one banner page: createView inflates the page layout, and
     * updateUI loads that page's image into it.
     */
    private void updateBanner(List list) {
        topBanner.setPages(new CustomBanner.ViewCreator<Map>() {
            @Override
            public View createView(Context context, int viewType) {
                //返回页面布局文件
                return LayoutInflater.from(context).inflate(R.layout.item_banner_image, null);
            }

            @Override
            public void updateUI(Context context, View view, int position, Map data) {
                ImageView image = view.findViewById(R.id.iv_image);
                String bigImage=(String)data.get("big");
                // The relative path in "big" is appended to the server root URL, and the image is
                // requested without this activity's display options. The bitmap is set on the
                // captured ImageView when loading completes.
                imageLoader.loadImage(App.getServerRootURL()+bigImage, new SimpleImageLoadingListener(){
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        image.setImageBitmap(loadedImage);
                    }
                });
            }
        }, list);

    }

    /**
     * Runs the request off the main thread and reports through handler: what 1 carries the
     * response text, and what 2 reports an exception. page and wcid are read when the thread runs,
     * not when loadList is called.
     */
    private void loadList() {
        new Thread(new Runnable(){
            public void run() {
                try {
                    // For example, with wcid "12", page 2 and no bound phone, this requests
                    // getCommentsList?wcid=12&page=2&limit=10&userid= and asks for ten rows per
                    // page.
                    String url="getCommentsList?wcid="+wcid+"&page="+page+"&limit=10&userid="+userPhone;
                    String listStr=HttpUtil.get(url);
                    handler.sendMessage(handler.obtainMessage(1,listStr));

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(2,null));
                }
            };
        }).start();
    }

    /**
     * Created as a field during construction on the main thread, so handleMessage runs there and
     * may update views. The worker thread only posts messages to it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    String str = (String) msg.obj;
                    Gson gson=new Gson();
                    Map resultMap=null;
                    try {
                        // Gson reads into plain maps and lists, turning JSON numbers into Double.
                        // For that reason "totalCount" has to arrive as a JSON string holding an
                        // integer, because it is cast to String and parsed below.
                        resultMap=gson.fromJson(str,Map.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (resultMap != null) {
                        if (Boolean.TRUE.equals(resultMap.get("success")))
                        {
                            List rows = (List) resultMap.get("rows");
                            tv_count.setText("留言 ("+resultMap.get("rowsCount")+"条)");
                            int pages=Integer.parseInt((String) resultMap.get("totalCount"));
                            // Worked through with totalCount "3": page 1 replaces the list and
                            // enables load-more because 1<3. Page 2 appends. Page 3 appends and
                            // disables load-more because 3==3. With "1", the first page leaves
                            // load-more unchanged.
                            if(page==1){
                                listData.clear();
                                listData.addAll(rows);
                                adapter.notifyDataSetChanged();
                                ptrFrameLayout.refreshComplete();
                                //如果page==1，并且当前页加载页数小于总页数，并且加载按钮未启用,开启加载下一页功能
                                if(page<pages&&!ptrFrameLayout.isLoadMoreEnable()){
                                    ptrFrameLayout.setLoadMoreEnable(true);
                                }
                            }else{
                                // Later pages are appended after the rows already shown, and
                                // loadMoreComplete(true) ends the footer's loading state.
                                listData.addAll(rows);
                                adapter.notifyDataSetChanged();
                                ptrFrameLayout.loadMoreComplete(true);
                                if(page==pages&&ptrFrameLayout.isLoadMoreEnable()){
                                    ptrFrameLayout.setLoadMoreEnable(false);
                                }
                            }
                            break;
                        }
                    }
                    // No answer, an unreadable one or one without success goes on as a failure.
                // On any failure, both the pull and load-more spinners are cleared, and load-more
                // is disabled. The user has to pull to refresh to turn paging back on.
                case 2:
                    ptrFrameLayout.refreshComplete();
                    if(ptrFrameLayout.isLoadMoreEnable()){
                        ptrFrameLayout.setLoadMoreEnable(false);
                    }
                    break;
                // Other message codes are passed on to the base Handler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    private void initEvent(){
        tv_comment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Rereads the prefs on each tap, so a binding made in BindActivity takes effect
                // when the user returns here.
                if(userSettings.getString("userPhoto","").equals("")){
                    Intent intent=new Intent(InfoActivity.this,BindActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(InfoActivity.this,CommentActivity.class);
                    Bundle data=new Bundle();
                    // CommentActivity receives only the toilet id, under "wcid".
                    data.putString("wcid",wcid);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }

        });
        tv_count.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });
        iftv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
