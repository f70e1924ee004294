package com.vallenia.project.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's working folders on the SD card (under getSDPath()/mtx/) and their clean-up.
 */
public class FileUtil {

    private static final String ROOT = "/mtx/";
    private static final String DIR_IMAGES = ROOT + "images/";             // 头像、证件照的拍照和裁剪图
    private static final String DIR_IMAGE_CACHE = ROOT + "imageCache/";    // 压缩后待上传的图片
    private static final String DIR_RECORD = ROOT + "record/";             // 录音
    private static final String DIR_VIDEO_CUT = ROOT + "videoCut/";        // 剪切后的视频及其封面
    private static final String DIR_VIDEO_IMAGE = ROOT + "videoImage/";    // 视频封面和帧图
    private static final String DIR_IMAGE_FROM_WEB = ROOT + "imagefromweb/"; // 网页抓取的图片
    private static final String DIR_DRAW_CARD = ROOT + "drawCard/";        // 画谱卡片
    private static final String DIR_SEND_DRAW_PHOTO = ROOT + "sendDrawPhoto/"; // 发布画谱的照片

    private static boolean dirsReady;

    /**
     * SD卡根目录。The first call also creates the working folders the app writes into, since
     * callers write straight into getSDPath() + "/mtx/...".
     */
    public static String getSDPath() {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!dirsReady) {
            String[] dirs = {DIR_IMAGES, DIR_IMAGE_CACHE, DIR_RECORD, DIR_VIDEO_CUT, DIR_VIDEO_IMAGE,
                    DIR_IMAGE_FROM_WEB, DIR_DRAW_CARD, DIR_SEND_DRAW_PHOTO};
            for (String dir : dirs) {
                new File(sdPath + dir).mkdirs();
            }
            dirsReady = true;
        }
        return sdPath;
    }

    /**
     * 图片类型，如 "png"、"jpeg"：read from the image's header, else from the file's extension.
     */
    public static String getImageType(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(options.outMimeType) && options.outMimeType.startsWith("image/")) {
            return options.outMimeType.substring("image/".length());
        }
        String path = uri.getPath();
        if (path != null && path.lastIndexOf('.') >= 0) {
            return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        }
        return "";
    }

    public static void deleteUserHeadDicFiles() {
        deleteDicFiles(DIR_IMAGES);
    }

    public static void deleteEditIntroDicFiles() {
        deleteDicFiles(DIR_IMAGE_CACHE);
    }

    /**
     * Clears ImageLoader's caches (its disk folder is set up by the application).
     */
    public static void deleteImageLoaderDicFiles() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    public static void deleteDrawCardDicFiles() {
        deleteDicFiles(DIR_DRAW_CARD);
    }

    public static void deleteVideoCoverAndFrameImageDicFiles() {
        deleteDicFiles(DIR_VIDEO_IMAGE);
    }

    public static void deleteImageFromWebDicFiles() {
        deleteDicFiles(DIR_IMAGE_FROM_WEB);
    }

    public static void deleteSendDrawPhotoDicFiles() {
        deleteDicFiles(DIR_SEND_DRAW_PHOTO);
    }

    public static void deleteLocalRecordDicFiles() {
        deleteDicFiles(DIR_RECORD);
    }

    /**
     * Deletes the files in the folder and keeps the folder, which later writes go into.
     */
    private static void deleteDicFiles(String dir) {
        File[] files = new File(getSDPath() + dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

}
