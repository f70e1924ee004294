/*
 * Shows a video's thumbnail in an ImageView and caches it as a PNG named by the hash of the video
 * path. A cached file is loaded at once; otherwise a three-thread pool extracts a micro thumbnail,
 * writes it, and posts the load back to the view's UI thread. boundPaths keeps each view's latest
 * video, so a reused view skips covers that finish for an earlier video.
 */
package com.vallenia.project.processor.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCoverImageLoader {

    /**
     * The directory is not created here; if it is missing the write fails and the error is only
     * printed.
     */
    private final String VIDEO_IMAGE_ROOT_PATH = FileUtil.getSDPath() + "/mtx/videoImage/";

    // 线程池里最大线程数量
    private final int THREAD_POOL_SIZE = 3;

    private ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    // Video path each view was last bound to; read and written on the UI thread.
    private final Map<ImageView, String> boundPaths = new WeakHashMap<>();

    public VideoCoverImageLoader() {

    }

    public void addTask(String videoPath, ImageView target) {
        String imageName = getImageFileName(videoPath);
        String path = getPathByFileName(imageName);
        File imageFile = new File(path);
        // Recorded before the cache check, so even a cached hit makes any pending task for this
        // view's earlier video skip its display.
        boundPaths.put(target, videoPath);
        if (imageFile.exists()) {
            ImageLoadUtil.setLocalImage(path, target, true);
        } else {
            // A shut-down pool is replaced so new tasks are still accepted.
            if (executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
            }
            executor.execute(new ImageGetAndSaveTask(videoPath, target));
        }
    }

    /**
     * videoPath must not be null here. Two paths with equal hashCode share one cover file.
     */
    private String getImageFileName(String videoPath) {
        return String.valueOf(videoPath.hashCode());
    }

    private String getPathByFileName(String fileName) {
        return VIDEO_IMAGE_ROOT_PATH + fileName;
    }

    private class ImageGetAndSaveTask implements Runnable {

        private String videoPath;

        private ImageView target;

        ImageGetAndSaveTask(String videoPath, ImageView target) {
            this.videoPath = videoPath;
            this.target = target;
        }

        @Override
        public void run() {
            Bitmap bitmap = getCoverImage();
            final String imageName = VideoCoverImageLoader.this.getImageFileName(videoPath);
            // A null bitmap skips the write, but the load below is still posted.
            saveImageFile(bitmap, imageName);
            // imageView显示图片
            target.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, where boundPaths is written, and compares against the
                    // video most recently bound to this view.
                    if (!videoPath.equals(boundPaths.get(target))) {
                        return;
                    }
                    String path = getPathByFileName(imageName);
                    ImageLoadUtil.setLocalImage(path, target, true);
                }
            });
        }

        private Bitmap getCoverImage() {
            if (TextUtils.isEmpty(videoPath)) {
                return null;
            }
            // createVideoThumbnail returns null when no frame can be taken, which saveImageFile
            // treats like an empty path.
            return ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MICRO_KIND);
        }

        private void saveImageFile(Bitmap bitmap, String imageName) {
            if (bitmap == null) {
                return;
            }
            String path = getPathByFileName(imageName);
            File file = new File(path);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
