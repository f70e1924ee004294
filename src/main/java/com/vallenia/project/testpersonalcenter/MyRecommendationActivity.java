/*
 * Shows an invitation screen built around a QR code for the logged-in user. On start it reads the
 * user id and, on a background thread, requests a JSON reply whose "data" field is the QR image
 * URL. It stores that URL in qr_code_url and hands it to the image view on the UI thread. Click
 * handling closes the screen, opens InvitationRecordActivity, or starts a second thread that
 * downloads the image from qr_code_url into a timestamped PNG in external storage and asks the
 * media scanner to index it. The two threads share qr_code_url, so a save can only succeed after
 * the fetch has set it.
 */
package com.vallenia.project.testpersonalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//邀请好友界面
public class MyRecommendationActivity extends BaseActivity {

    /**
     * Read by the fetch thread when it builds the query, so getQrCode sets it before starting that
     * thread.
     */
    private String recommdation_uid;  // 用户ID,用于生成二维码
    /**
     * Written by the fetch thread and read by the save thread; it stays null until a fetch
     * succeeds.
     */
    private String qr_code_url;  //二维码的链接
    private NetworkImageView qr_code_imageview; //显示二维码的 ImageView

    @Override
    protected void initUi(Bundle savedInstanceState) {

        // The view must be bound before getQrCode runs, because the fetch callback calls
        // setImageUrl on it.
        qr_code_imageview=(NetworkImageView) findViewById(R.id.recommendation_qr_code);
        getQrCode(); //获取二维码链接
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_my_recommendation;
    }

    public void onClick(View view) {
        // Ids other than the three handled here do nothing.
        switch (view.getId()){
            case R.id.recommendation_back:
                Log.d("DMS","click recommendation_back button");
                finish();
                break;
            case R.id.tv_recommendation_history:
                Log.d("DMS","click tv_recommendation_history button");
                final Intent intent = new Intent(getApplicationContext(), InvitationRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.recommendation_qr_code_save:
                Log.d("DMS","click recommendation_qr_code_save button");

                // Network and file work runs off the main thread, where Android rejects network
                // access.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            // 下载二维码图片，保存到本地图库
                            File appDir = new File(Environment.getExternalStorageDirectory(), "matixiang");
                            Log.d("DMS",Environment.getExternalStorageDirectory()+"matixiang");
                            if (!appDir.exists()) {
                                appDir.mkdir();
                            }
                            // A millisecond timestamp names each save, so repeated saves add files
                            // rather than overwrite: a value of 1234567890123 gives
                            // 1234567890123.png.
                            String fileName = System.currentTimeMillis() + ".png";
                            File file = new File(appDir, fileName);
                            // The file is created before the download starts, which is why a
                            // failed download deletes it in the finally block below.
                            FileOutputStream fos = new FileOutputStream(file);
                            InputStream in = null;
                            boolean saved = false;
                            try {
                                in = new URL(qr_code_url).openStream();
                                // Copies in 10 KB chunks, and writes only len bytes, the number
                                // the last read actually filled.
                                byte[] bytes = new byte[10240];
                                int len;
                                while ((len = in.read(bytes)) != -1) {
                                    fos.write(bytes, 0, len);
                                }
                                fos.flush();
                                // This is set only after every byte is written and flushed, so any
                                // exception leaves it false.
                                saved = true;
                            } finally {
                                // The nested finally still closes the input and removes a partial
                                // file even if fos.close throws, and the exception then reaches
                                // the outer catch.
                                try {
                                    fos.close();
                                } finally {
                                    if (in != null) {
                                        in.close();
                                    }
                                    if (!saved) {
                                        file.delete();
                                    }
                                }
                            }
                            // 最后通知图库更新
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // On KitKat and later only the new file is scanned; older versions
                                // broadcast a media-mounted event for the whole folder to force a
                                // rescan.
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                scanIntent.setData(uri);
                                sendBroadcast(scanIntent);
                            } else {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/matixiang")));
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyRecommendationActivity.this, "图片已保存", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (final IOException ex) {
                            Log.e("DMS", null, ex);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyRecommendationActivity.this, "图片保存失败：" + ex, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }.start();
                break;
        }
    }

    private void getQrCode() {
        // This runs on the calling thread, so the id is fixed before the request thread reads it.
        recommdation_uid=GlobalInfoManager.getUserInfo(this).getUserid();
        Log.d("DMS","id : "+recommdation_uid);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The referId query parameter carries the user id read above.
                String url = "http://artapp.example:8083/memberRelation/getMemberQrcode?referId="+recommdation_uid;
                HttpURLConnection connection=null;
                BufferedReader reader=null;
                try {
                    Log.d("DMS","url : "+url);
                    URL getnetData = new URL(url);
                    connection=(HttpURLConnection) getnetData.openConnection();
                    connection.setRequestMethod("GET");  //请求的方式是GET
                    // The connect and read timeouts are each 5000 ms. Exceeding either raises an
                    // IOException subclass, which is caught below.
                    connection.setConnectTimeout(5000);  //设置请求超时时间
                    connection.setReadTimeout(5000);
                    InputStream in=connection.getInputStream();
                    reader=new BufferedReader(new InputStreamReader(in));
                    StringBuilder response=new StringBuilder();
                    String line;
                    // Lines are joined without separators, which is enough for JSON parsing.
                    while ((line=reader.readLine())!=null) {
                        response.append(line);
                    }
                    Log.d("DMS",response.toString());

                    //将文件解析成JSON
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // getString throws JSONException if "data" is missing. In that case
                    // qr_code_url stays null and the error toast is shown.
                    qr_code_url = jsonObject.getString("data");
                    // The view is updated on the UI thread, because it is touched from this worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qr_code_imageview.setImageUrl(qr_code_url);
                        }
                    });

                    Log.d("DMS",qr_code_url);

                }catch (MalformedURLException e){
                    e.printStackTrace();
                    showQrCodeError();
                }catch (ProtocolException e){
                    e.printStackTrace();
                    showQrCodeError();
                }catch (IOException e){

                    e.printStackTrace();
                    showQrCodeError();
                }catch (JSONException e){
                    e.printStackTrace();
                    showQrCodeError();

                }finally {
                    // Cleanup runs on both success and failure. The reader may be null if the
                    // connection failed before a response arrived.
                    if (reader!=null){
                        try {
                            reader.close();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                    if (connection!=null){
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Safe to call from any thread, because the toast is posted to the UI thread.
     */
    private void showQrCodeError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyRecommendationActivity.this, "二维码获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
