/*
 * Wraps one shared, lazily created async HTTP client and adds a blocking multipart upload built on
 * HttpURLConnection. Each method that uses the client creates it first if it is missing, so no
 * setup call is needed. The login token travels as a cookie that addAndroidTokenToHeader places in
 * the client's cookie store and removeAndroidTokenFromHeader clears. downLoadApk saves a binary
 * response as an .apk file and reports each stage to an optional listener, while the multipart
 * post runs on the calling thread and returns the response body as text.
 */
package com.vallenia.project.util;

import android.content.Context;
import android.text.TextUtils;

import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.manager.VersionUpdateManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class AsyncHttpClientUtil {
    /**
     * Shared by every caller and created once, so a cookie store set on it applies to all later
     * requests.
     */
    private static AsyncHttpClient client; // 异步http工具

    /**
     * Synchronized and re-checking for null, so two callers that both pass their own
     * unsynchronized null checks still create only one client.
     */
    private synchronized static void init() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(20000); // 20 seconds timeout
            client.setMaxRetriesAndTimeout(3, 20000); // 允许重试3次，每次超时时间为20秒
        }
    }

    /**
     * 把androidToken作为cookie设置到请求中
     */
    public static void addAndroidTokenToHeader(Context context) {
        if (client == null) {
            init();
        }
        // 是否已登录（或token是否还存在）
        if (GlobalInfoManager.getUserInfo(context) == null) {
            return;
        }
        // With no user info or an empty token, the method returns without touching the cookie
        // store, so a token set earlier stays in place.
        if (TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getAndroidtoken())) {
            LogUtil.d(context, "addAndroidTokenToHeader", "androidToken为空");
            return;
        }

        LogUtil.d(context, "addAndroidTokenToHeader", "androidToken已设置");
        BasicClientCookie basicClientCookie = new BasicClientCookie("androidToken", GlobalInfoManager.getUserInfo(context).getAndroidtoken());
        basicClientCookie.setVersion(1);
        basicClientCookie.setDomain(".app.example");
        basicClientCookie.setPath("/");

        // A new store holding only this cookie replaces the client's store, dropping any other
        // cookies. The leading-dot domain and "/" path make it go to every path on that domain and
        // its subdomains.
        BasicCookieStore basicCookieStore = new BasicCookieStore();
        basicCookieStore.addCookie(basicClientCookie);

        client.setCookieStore(basicCookieStore);


    }

    public static void removeAndroidTokenFromHeader(Context context) {
        if (client == null) {
            init();
        }
        // Clears both a header of that name and every cookie, so the token is gone whichever way
        // it was attached.
        client.removeHeader("androidToken");
        client.setCookieStore(new BasicCookieStore());
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (client == null) {
            init();
        }
        // Started without a Context, so cancelRequest(context) does not reach this request; the
        // same holds for post.
        client.get(url, params, responseHandler);
    }

    public static void getDown(Context context, String url, RequestParams params, FileAsyncHttpResponseHandler responseHandler) {
        if (client == null) {
            init();
        }
        // The params argument is ignored and no extra headers are sent. Passing the context ties
        // the request to it, so cancelRequest(context) can stop it.
        client.get(context, url, null, null, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (client == null) {
            init();
        }
        client.post(url, params, responseHandler);
    }

    /**
     * android上传文件到服务器
     *
     * @param requestURL  请求的rul
     * @param textMap     请求参数
     * @param fileMap     上传的文件
     * @return 返回响应的内容，出错时末尾追加"error"
     */
    @SuppressWarnings("resource")
    public static String post(String requestURL, Map<String, String> textMap, Map<String, File> fileMap) throws IOException {

        // A random UUID serves as the multipart boundary, so it is very unlikely to appear inside
        // any part's data.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--";
        String LINE_END = "\r\n";

        HttpURLConnection conn = null;
        String CHARSET = "UTF-8";
        InputStream is = null;
        OutputStream os = null;
        StringBuilder result=new StringBuilder();
        try {
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            // Only a read timeout is set here, so reading gives up after 5 seconds without data.
            conn.setReadTimeout(5 * 1000); // 读取超时时间
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data" +
                    ";boundary=" + BOUNDARY);

            // 首先组拼文本类型的参数
            StringBuilder sb = new StringBuilder();
            if (textMap != null) {
                for (Map.Entry<String, String> entry : textMap.entrySet()) {
                    // Each text part is "--boundary" CRLF, its headers, a blank line, the value,
                    // then CRLF; a null textMap sends no text parts.
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\""
                            + entry.getKey() + "\"" + LINE_END);
                    sb.append("Content-Type: text/plain; charset=" + CHARSET
                            + LINE_END);
                    sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                    sb.append(LINE_END);
                    sb.append(entry.getValue());
                    sb.append(LINE_END);
                }
            }

            /**
             * 获取DataOutputStream
             * Creates a new data output stream to write data to the specified underlying output stream. The counter written
             * is set to zero.
             */
            os = new DataOutputStream(conn.getOutputStream());
            // 发送文本格式的参数
            os.write(sb.toString().getBytes());

            // 发送文件数据
            if (fileMap != null){
                // Every file goes under the same form field name "file", with the map key as its
                // filename, so a server sees repeated values of one field. The map value is the
                // file itself, streamed in 1024-byte chunks; a null fileMap sends no file parts.
                for (Map.Entry<String, File> file : fileMap.entrySet()) {
                    StringBuilder sbfile = new StringBuilder();
                    sbfile.append(PREFIX);
                    sbfile.append(BOUNDARY);
                    sbfile.append(LINE_END);
                    /**
                     * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
                     * filename是文件的名字，包含后缀名的 比如:abc.png
                     */

                    sbfile.append("Content-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getKey() + "\"" + LINE_END);
                    //申请的是八位流
                    sbfile.append("Content-Type: application/octet-stream; charset="
                            + CHARSET + LINE_END);
                    // The blank line ends the part headers; the raw file bytes follow, and a CRLF
                    // after them closes the part.
                    sbfile.append(LINE_END);
                    os.write(sbfile.toString().getBytes());
                    InputStream infile;
                    infile = new FileInputStream(file.getValue());
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = infile.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    infile.close();
                    os.write(LINE_END.getBytes());
                }
            }
            //请求结束标志
            byte[] end_data = ("--" + BOUNDARY + "--" + LINE_END).getBytes();
            // The closing delimiter is the boundary with "--" on both sides, e.g.
            // "--<uuid>--\r\n", and it must come after the last part.
            os.write(end_data);
            os.flush();
            // getResponseCode waits for the server's reply. The body is read only for status 200,
            // so any other status returns an empty string.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                int ch;
                while ((ch = is.read()) != -1) {
                    result.append((char) ch);
                }
            }
        } catch (Exception e) {
            // Any exception is caught here, including a bad URL, an unreadable file or a timeout.
            // "error" is then appended after whatever was already read, so callers must check the
            // end of the returned text.
            result.append("error");
        } finally {
            // The try already catches every Exception, so these close calls are what can throw the
            // IOException the method declares.
            if (os != null){
                os.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
        }
        return result.toString();
    }




    /**
     * 取消掉对应context相关的网络请求
     *
     * @param context
     */
    public static void cancelRequest(Context context) {
        if (client == null) {
            init();
        }
        // Passing true lets the library interrupt requests for this context that are already
        // running, not only queued ones.
        client.cancelRequests(context, true);
    }

    /**
     * Callbacks for downLoadApk: start, then progress repeatedly, then success or failure, then
     * finish.
     */
    public interface ApkDownLoadListener {
        void success(File downLoadFile);

        void failure();

        void start();

        void finish();

        void progress(float progress);
    }

    /**
     * apk下载
     *
     * @param context
     * @param downUrl
     * @param versionName
     * @param l
     */
    public static void downLoadApk(final Context context, final String downUrl, final String versionName, final ApkDownLoadListener l) {
        if (client == null) {
            init();
        }

        // The regex ".*" matches any Content-Type, so the binary handler accepts every response
        // type instead of rejecting it.
        String[] allowedTypes = new String[]{".*"}; // 允许所有
        client.get(downUrl,
                new BinaryHttpResponseHandler(allowedTypes) {

                    @Override
                    public void onStart() {
                        // The listener may be null; each callback returns early in that case, so
                        // passing a listener is optional.
                        if (l == null) {
                            return;
                        }
                        l.start();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        // The download folder is created with its parents when absent. The file is
                        // named after versionName, so an earlier download of the same version is
                        // overwritten.
                        String saveFilepath = VersionUpdateManager.getApkDownLoadPath();
                        File file = new File(saveFilepath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        String destPath = file + "/" + versionName + ".apk";
                        File destFile = new File(destPath);
                        LogUtil.d(context,"downLoadApk","destFile="+destFile.getAbsolutePath());
                        // The whole body is already in memory as binaryData and is copied to the
                        // file in 4 KB chunks.
                        InputStream is = new ByteArrayInputStream(binaryData);
                        OutputStream os = null;
                        try {
                            os = new FileOutputStream(destFile);
                            byte[] buffer = new byte[1024 * 4];
                            int len = -1;
                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                            os.flush();
                        } catch (IOException e) {
                            // A write failure is only printed here and not passed on, so success
                            // below is still reported with the file.
                            e.printStackTrace();
                        } finally {
                            try {
                                if (os != null) {
                                    os.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (l == null) {
                            return;
                        }
                        l.success(destFile);
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        // Gives a percentage with two decimals. For 1 of 3 bytes, 1*100/3 is
                        // 33.333…, times 100 is 3333.33, rounded to 3333, divided by 100 gives
                        // 33.33. Because the math is in float, a totalSize of 0 throws no
                        // exception.
                        float progress = Math.round(bytesWritten * 100f
                                / totalSize * 100) / 100f;
                        if (l == null) {
                            return;
                        }
                        l.progress(progress);
                    }

                    // 下载失败
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        if (l == null) {
                            return;
                        }
                        l.failure();
                    }

                    @Override
                    public void onFinish() {
                        if (l == null) {
                            return;
                        }
                        l.finish();
                    }
                });
    }


}
