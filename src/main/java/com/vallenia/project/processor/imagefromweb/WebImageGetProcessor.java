/*
 * Downloads a list of image URLs on a pool of three threads, keeps those that decode and re-save
 * as PNG files, and reports them through a ProcessListener. process starts a run only when none is
 * active, and each task then either adds an ImageFromWeb to the shared queue or lowers imageNum,
 * the count of images still expected. After every task, checkOnFinished ends the run once the
 * queue holds imageNum entries or 50, and compareAndSet makes sure onFinish fires and the pool
 * shuts down only once. shutDown stops the pool and clears the active flag without calling
 * onFinish.
 */
package com.vallenia.project.processor.imagefromweb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.vallenia.project.util.FileUtil;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络搜索并获取相关内容配图.<br/>
 */
public class WebImageGetProcessor {

    private final static int THREAD_POOL_SIZE = 3;
    /**
     * A stream reporting fewer than 5000 bytes available is dropped without decoding.
     */
    private static final int MIN_IMAGE_STREAM_SIZE = 5000;          //5k
    /**
     * Caps both the finish condition and the size of the list handed to onFinish.
     */
    private static final int MAX_SAVE_IMAGE_NUM = 50;               //最多存储50张图.

    /**
     * Marks an active run; process sets it, and it is cleared by the one finishing check that wins
     * compareAndSet, by shutDown, or by an empty list.
     */
    private volatile AtomicBoolean isProcessing = new AtomicBoolean();
    /**
     * Target count: it starts at the URL count and drops by one for each failed or discarded URL.
     * For example, with 10 URLs and 2 failures it becomes 8, and the run ends when 8 images are
     * saved.
     */
    private volatile AtomicInteger imageNum = new AtomicInteger();
    /**
     * Static, so every processor draws from one counter and file names stay distinct even within
     * the same millisecond.
     */
    private static final AtomicInteger fileIndex = new AtomicInteger();
    private ProcessListener listener;
    private ExecutorService executor;
    /**
     * Cleared at the start of each run; this same queue is passed to onFinish unless it holds more
     * than 50 entries.
     */
    private ConcurrentLinkedQueue<ImageFromWeb> imageQueue = new ConcurrentLinkedQueue<>();

    private final Object onProgressLock = new Object();
    /**
     * Serializes the finish checks from the pool threads so the counts are read together.
     */
    private final Object onFinishCheckLock = new Object();

    /**
     * 获取配图.<br/>
     * @param listener 获取完成或者中间的回调函数.<br/>
     */
   public void process(List<String> imageUrls, ProcessListener listener){
        // While a run is active, or when the list is null, the call is ignored and no callback
        // fires.
        if(!isProcessing.get()&&imageUrls!=null){
            if(listener!=null)listener.onStart();
            // Set before any task is submitted, so an early task compares against the full count.
            imageNum.set(imageUrls.size());
            this.listener=listener;
            // A new pool is made for each run because the previous one was shut down when it
            // ended.
            executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
            imageQueue.clear();
            isProcessing.set(true);
            // With no URLs, no task would ever call checkOnFinished, so the run finishes here with
            // the empty queue.
            if(imageUrls.isEmpty()){
                executor.shutdownNow();
                isProcessing.set(false);
                if(listener!=null)listener.onFinish(imageQueue);
                return;
            }
            /**
             *
             * TO DO 过滤重复URL
             *
             */
            for(String url : imageUrls){
                // Duplicate URLs each get their own task and their own saved file.
                addTask(url);
            }
        }
    }

    /**
     * 添加任务.<br/>
     */
    private void addTask(String url){
        ImageDownLoadAndSaveTask task = new ImageDownLoadAndSaveTask(url);
        executor.execute(task);
    }

    /**
     *  关闭资源.<br/>
     */
    public void shutDown(){
        // shutdownNow interrupts running tasks; the listener gets no onFinish from this path.
        if(executor!=null)
            executor.shutdownNow();
        isProcessing.set(false);
    }


    /**
     * 抓取并保存图片.
     * 逻辑：下载目标文件，判断文件大小符合要求，获取合法路径，保存,通知进度.<br/>
     */
    private class ImageDownLoadAndSaveTask implements Runnable{

        /**
         * Characters that Uri.encode leaves unescaped, so the URL's structure survives while
         * spaces and other characters are percent-encoded.
         */
        private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
        private static final int BUFFER_SIZE = 32 * 1024;
        private static final int CONNECT_TIMEOUT = 5 * 1000;
        private static final int READ_TIMEOUT = 20 * 1000;
        private static final int MAX_REDIRECT_COUNT = 5;

        private final String FILE_PATH = FileUtil.getSDPath() + "/mtx/imagefromweb/";

        String imageUrl;

        ImageDownLoadAndSaveTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            try {
                ContentLengthInputStream is = getStreamFromNetWork();
                /**
                 * 图小于5k直接废弃.
                 */
                if(is==null||is.available()<MIN_IMAGE_STREAM_SIZE) {
                    // Lowering the target lets the run still finish when some URLs yield nothing.
                    imageNum.decrementAndGet();
                    checkOnFinished();
                    return;
                }
                try {
                    String path = saveImageToLocal(is);
                    if (!TextUtils.isEmpty(path)) {
                        imageQueue.add(new ImageFromWeb(imageUrl, path));
                        // Reports the number of images saved so far, not this image's position.
                        onProgress(imageQueue.size());
                    }else{
                        imageNum.decrementAndGet();
                    }
                    // Runs after both a save and a failed save, so every task ends with a finish
                    // check.
                    checkOnFinished();

                } finally {
                    // Closed whether the save succeeded or threw.
                    IoUtils.closeSilently(is);
                }
            } catch (IOException e) {
                // Network and save errors count as discarded images, like the size check above.
                imageNum.decrementAndGet();
                checkOnFinished();
                e.printStackTrace();
            }
        }

        private void onProgress(int size){
            synchronized (onProgressLock){
                if(listener!=null){
                    listener.onProgress(size);
                }
            }
        }

        private void checkOnFinished(){
            synchronized (onFinishCheckLock){
                // With 60 URLs, overNum turns true at the 50th save; with 8 expected, getAll turns
                // true at the 8th.
                boolean overNum = imageQueue.size()>=MAX_SAVE_IMAGE_NUM;
                boolean getAll = imageQueue.size()>=imageNum.get();
                // Only the thread that flips the flag from true to false ends the run; later
                // checks, and checks after shutDown, do nothing.
                if((overNum||getAll) && isProcessing.compareAndSet(true,false)) {
                    executor.shutdownNow();
                    if (listener != null) {
                        // Tasks already running can add past 50 before the pool stops, so the
                        // listener gets a copy holding the first 50 in insertion order.
                        if(imageQueue.size()>MAX_SAVE_IMAGE_NUM){
                            listener.onFinish(new ArrayList<>(imageQueue).subList(0,MAX_SAVE_IMAGE_NUM));
                        }else{
                            listener.onFinish(imageQueue);
                        }
                    }
                }
            }
        }

        /**
         * 保存图片到本地.<br/>
         */
        private String saveImageToLocal(InputStream imageStream) throws IOException {
            String fileName = generateFileName();
            File imageFile = new File(FILE_PATH+fileName);
            // A stream that does not decode yields null here, so the method returns null and the
            // caller lowers imageNum.
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            if (bitmap != null ) {
                OutputStream os = new BufferedOutputStream(new FileOutputStream(imageFile), BUFFER_SIZE);
                boolean isSuc;
                try {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    isSuc = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    if(isSuc) {
                        return FILE_PATH+fileName;
                    }
                } catch (IOException e) {

                } finally {
                    IoUtils.closeSilently(os);
                    // The bitmap is no longer needed once written, so its memory is released here.
                    bitmap.recycle();
                }
            }
            return null;
        }

        private String generateFileName(){
            String savePathUrl = "mtx_image_from_web_";
            // For example, this gives mtx_image_from_web_ followed by the current milliseconds, an
            // underscore and the next counter value, such as 7, then .png.
            String date = System.currentTimeMillis() + "_" + fileIndex.incrementAndGet();
            return android.text.TextUtils.concat(savePathUrl,date,".png").toString();
        }

        /**
         *  从网络获取请求.<br/>
         */
        private ContentLengthInputStream getStreamFromNetWork() throws IOException {
            HttpURLConnection conn = createConnection(imageUrl);

            int redirectCount = 0;
            // Follows at most five 3xx responses; a redirect still pending after that is not 200,
            // so the check below throws.
            while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                conn = createConnection(location);
                redirectCount++;
            }
            InputStream imageStream;
            try {
                imageStream = conn.getInputStream();
            } catch (IOException e) {
                // Read all data to allow reuse connection
                IoUtils.readAndCloseStream(conn.getErrorStream());
                throw e;
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The content length from the header is attached to the buffered body, and the
                // size check in run reads what this stream reports as available.
                return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE), conn.getContentLength());
            } else {
                IoUtils.closeSilently(imageStream);
                throw new IOException("Image request failed with response code " + conn.getResponseCode());
            }
        }

        /**
         *  构造连接.<br/>
         */
        private HttpURLConnection createConnection(String url) throws IOException {
            // Characters outside the allowed set are percent-encoded, while the separators and
            // already-escaped sequences are left as they are.
            String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
            HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            return conn;
        }


    }
}
