/*
 * Fills ImageViews with frames of one video taken at position × secondPerPoints seconds, caching
 * each as a PNG keyed by the URI path hash and the whole-second time. Cached frames load directly;
 * missing ones are extracted on a three-thread pool with the caller's MediaMetadataRetriever,
 * saved, and posted back to the view. Each view's R.id.target_use_for tag holds its latest
 * position and is checked before extraction and again before display, so a reused view shows only
 * its current frame.
 */
package com.vallenia.project.processor.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoCutLoader {

    private final String VIDEO_IMAGE_ROOT_PATH = FileUtil.getSDPath() + "/mtx/videoImage/";

    // 线程池里最大线程数量
    private final int THREAD_POOL_SIZE = 3;

    private ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * Monitor for wait and notifyAll; the pause flag is also read outside it so unpaused tasks
     * skip locking.
     */
    private final Object pauseLock = new Object();

    private final AtomicBoolean pause = new AtomicBoolean(false);

    public void addTask(MediaMetadataRetriever retriever, Uri uri, ImageView target,
                        int position, float secondPerPoints) {
        // Tagged before the cache check, so a cached hit still makes a pending task for an older
        // position on this view skip.
        target.setTag(R.id.target_use_for, position);
        // Position 7 at 1.5 seconds per point is 10.5 s, cut to "_10"; at 0.4, positions 5 and 6
        // give 2.0 and 2.4 s and share "_2".
        String imageName = getImageFileName(uri, position, secondPerPoints);
        String path = getPathByFileName(imageName);
        File imageFile = new File(path);
        if (imageFile.exists()) {
            ImageLoadUtil.setLocalImage(path, target, true);
        } else {
            if (executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
            }
            executor.execute(new ImageGetAndSaveTask(retriever, uri, target, position, secondPerPoints));
        }
    }

    private String getImageFileName(Uri uri, int position, float secondPerPoints) {
        return String.valueOf(uri.getPath().hashCode()) + "_" + String.valueOf((int)(position * secondPerPoints));
    }

    private String getPathByFileName(String fileName) {
        return VIDEO_IMAGE_ROOT_PATH + fileName;
    }

    private class ImageGetAndSaveTask implements Runnable {

        private MediaMetadataRetriever retriever;

        private Uri uri;

        private ImageView target;

        private int position;

        private float secondPerPoint;

        ImageGetAndSaveTask(MediaMetadataRetriever retriever, Uri uri, ImageView target,
                                    int position, float secondPerPoint) {
            this.retriever = retriever;
            this.uri = uri;
            this.target = target;
            this.position = position;
            this.secondPerPoint = secondPerPoint;
        }

        @Override
        public void run() {
            // 如果暂停了则等待，等待中被中断则不加载图片
            if (waitIfPaused()) {
                return;
            }
            // The tag is unboxed to int, so it must have been set by addTask.
            int thisPosition = (int)target.getTag(R.id.target_use_for);
            // 如果该imageView已经被用来显示其他位置的图片，那么不再显示
            if (position != thisPosition) {
                return;
            }
            final String imageName = getImageFileName(uri, position, secondPerPoint);
            Bitmap bitmap = getCoverImage();
            // A null bitmap leaves no file, but the display below is still posted.
            saveImageFile(bitmap, imageName);
            // imageView显示图片
            target.post(new Runnable() {
                @Override
                public void run() {
                    int currentPosition = (int)target.getTag(R.id.target_use_for);
                    // 如果该imageView已经被用来显示其他位置的图片，那么不再显示
                    if (position != currentPosition) {
                        return;
                    }
                    String path = getPathByFileName(imageName);
                    ImageLoadUtil.setLocalImage(path, target, true);
                }
            });
        }

        private Bitmap getCoverImage() {
            if (uri == null) {
                return null;
            }
            // Microseconds: position 7 at 1.5 gives 10,500,000; OPTION_CLOSEST asks for the frame
            // nearest that time rather than the nearest sync frame.
            long oneImageTime = (long)(position * secondPerPoint * 1000 * 1000);
            Bitmap bitmap = retriever.getFrameAtTime(oneImageTime,
                    MediaMetadataRetriever.OPTION_CLOSEST);
            return ImageLoadUtil.createVideoThumbnail(bitmap, MediaStore.Images.Thumbnails.MICRO_KIND);
        }

        private void saveImageFile(Bitmap bitmap, String imageName) {
            if (bitmap == null) {
                return;
            }
            String path = getPathByFileName(imageName);
            File file = new File(path);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * The flag is rechecked under the lock because resume clears it before notifying under the
         * same lock, so a resume in between is not missed. Returns true only when interrupted,
         * such as by stop, and the task then exits without loading.
         */
        private boolean waitIfPaused() {
            if (pause.get()) {
                synchronized (pauseLock) {
                    if (pause.get()) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

    }

    /**
     * Clearing the flag first means a task that rechecks after this point does not start waiting.
     */
    public void resume() {
        pause.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * Only tasks that have not yet passed waitIfPaused are held; running extractions continue.
     */
    public void pause() {
        pause.set(true);
    }

    /**
     * Sends an interrupt to running tasks, which ends any wait in waitIfPaused, and drops queued
     * ones; the next addTask creates a new pool.
     */
    public void stop() {
        executor.shutdownNow();
    }

}
