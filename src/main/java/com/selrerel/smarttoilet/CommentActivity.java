/*
 * Lets the user write a comment, attach camera photos and upload both for the item named by the
 * "wcid" extra. imageUrls backs the photo grid: captured file paths sit in front and a placeholder
 * entry is kept last as the add button, and onBigClick, onActivityResult and onSubmit all rely on
 * it being the final element. onSubmit sends text, wcid, stored phone and the photos in one
 * multipart POST. The OkHttp callback runs off the main thread and reports through closeDialog,
 * ending with RESULT_OK on success.
 */
package com.selrerel.smarttoilet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrerel.smarttoilet.adapter.PassengerAdapter;
import com.selrerel.smarttoilet.widget.IconFontTextview;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommentActivity extends Activity {

    /**
     * Every photo part is sent with this generic MIME type, whatever its actual image format.
     */
    public static final String TYPE = "application/octet-stream";
    RecyclerView rv_photos;
    IconFontTextview iftv_back;

    PassengerAdapter passengerAdapter;
    /**
     * Real photo paths come first and the placeholder last; a list of size n holds n-1 photos.
     */
    ArrayList imageUrls;
    /**
     * Path of the capture in progress, set before the camera starts and read in onActivityResult
     * when it returns.
     */
    String imageFilePath;
    String imageFileName;

    private OkHttpClient client;
    String wcid = null;

    EditText et_content;

    SharedPreferences userSettings;
    /**
     * Read from the key BindActivity writes; stays an empty string if no phone was bound, and is
     * still sent as userid.
     */
    String userPhone = "";

    LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        userSettings = getSharedPreferences("setting", Context.MODE_PRIVATE);
        userPhone = userSettings.getString("userPhoto", "");

        // The starting Intent must carry extras with a "wcid" entry; the value goes into every
        // submission.
        wcid = getIntent().getExtras().getString("wcid");

        rv_photos = (RecyclerView) findViewById(R.id.rv_photos);
        iftv_back = (IconFontTextview) findViewById(R.id.iftv_back);

        et_content = (EditText) findViewById(R.id.et_content);

        // A server that doesn't connect or answer within 20 seconds ends in onFailure and the
        // error toast.
        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        loadData();
        initEvent();
    }

    private void loadData() {


        imageUrls = new ArrayList<String>();
        // With no photos the list holds only this placeholder, size 1, so index 0 is the add
        // button.
        imageUrls.add("hehe");

        passengerAdapter = new PassengerAdapter(this, imageUrls);
        // Four grid columns; the override only delegates to the superclass measure.
        rv_photos.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        });

        // Auto-measure lets the grid size itself to its rows as photos are added and removed.
        rv_photos.getLayoutManager().setAutoMeasureEnabled(true);
        rv_photos.setAdapter(passengerAdapter);

    }

    private void initEvent() {
        passengerAdapter.setOnItemClickLitener(new PassengerAdapter.OnItemClickLitener() {
            @Override
            public void onBigClick(int position) {
                // Only a tap on the last slot starts a capture; taps on photos do nothing here.
                if (position == imageUrls.size() - 1) {
                    //最后一张就是添加按钮，这里写添加逻辑
                    // 创建File对象，用于存储拍照后的图片  //获取路径
                    String name = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
                    File outputImage = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
                    imageFilePath = outputImage.getPath();
                    // An existing file with that name is replaced by an empty one before the
                    // camera writes to it.
                    if (outputImage.exists()) {
                        outputImage.delete();
                        try {
                            outputImage.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    imageFileName = outputImage.getName();
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(CommentActivity.this, "com.selrerel.smarttoilet.provider", outputImage);
                    } else {
                        imageUri = Uri.fromFile(outputImage);
                        imageFilePath = imageUri.getPath();
                    }
                    if (Build.VERSION.SDK_INT >= 24) {
                        // If either permission is missing, this tap ends after the request; the
                        // camera opens on a later tap once both are granted.
                        if (ContextCompat.checkSelfPermission(CommentActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(CommentActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CommentActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // If no app can handle the capture intent, the tap does nothing.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(intent, 1);
                            }
                        }
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        startActivityForResult(intent, 1);
                    }
                }

            }

            @Override
            public void onSmallClick(int position) {
                //点击小图删除
                imageUrls.remove(position);
                passengerAdapter.notifyItemRemoved(position);
            }
        });

        iftv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the capture launch; a cancelled capture leaves the list
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Inserting at index 0 keeps the placeholder last, e.g. [p1, placeholder]
                    // becomes [p2, p1, placeholder].
                    imageUrls.add(0, imageFilePath);
                    passengerAdapter.notifyItemInserted(0);
                }
            });
        }
    }

    public void onSubmit(View view) {
        if (et_content.getText().toString().trim().length() == 0) {
            Toast.makeText(this,"留言内容不能为空！",Toast.LENGTH_SHORT).show();
        } else {

            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText("加载中...").show();


            MultipartBody.Builder builder = new MultipartBody.Builder();
            // The bound size()-1 skips the placeholder: for [p2, p1, placeholder], size 3, parts
            // are built for indexes 0 and 1.
            for (int i = 0; i < imageUrls.size()-1; i++) {
                String filePath = (String) imageUrls.get(i);
                File imageFile = new File(filePath);
                RequestBody fileBody = RequestBody.create(MediaType.parse(TYPE), imageFile);
                // All photos share the "files" field name and keep their own file names.
                builder.addFormDataPart("files", imageFile.getName(), fileBody);
            }
            builder.addFormDataPart("wcid", wcid);
            builder.addFormDataPart("content", et_content.getText().toString().trim());
            builder.addFormDataPart("userid", userPhone);
            RequestBody requestBody = builder.build();

            Request requestPostFile = new Request.Builder()
                    .url(App.getServerBaseURL()+"comments")
                    .post(requestBody)
                    .build();
            // Callbacks run on an OkHttp worker thread, so every UI update goes through
            // closeDialog.
            client.newCall(requestPostFile).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    closeDialog("发生错误");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    if (null != body) {
                        String respStr = body.string();
                        Gson gson = new Gson();
                        Map resultMap = null;
                        try {
                            resultMap = gson.fromJson(respStr, Map.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        // Only a JSON boolean true under "success" counts; bad JSON, a missing key
                        // or any other value ends in the failure toast.
                        if (resultMap != null && Boolean.TRUE.equals(resultMap.get("success"))) {
                            //成功
                            setResult(RESULT_OK, new Intent());
                            closeDialog("");
                            finish();
                        } else {
                            //失败
                            closeDialog("提交失败");
                        }
                    } else {
                        // A response without a body closes the dialog with a plain error toast.
                        closeDialog("error");
                        // 异常
                    }
                }
            });
        }
    }

    /**
     * An empty msg closes the dialog without a toast; it relies on loadingDialog having been set
     * in onSubmit before the request was sent.
     */
    public void closeDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!msg.equals("")) {
                    Toast.makeText(CommentActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.close();
            }
        });
    }

}
