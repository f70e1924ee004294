package com.vallenia.project.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows images in ImageViews through the ImageLoader the application has set up. Network images
 * are cached in memory and on disk; while they load, when the url is empty and when loading
 * fails the view shows a plain background instead.
 */
public class ImageLoadUtil {

    private static final int MICRO_THUMBNAIL_SIZE = 96;

    private static final int MINI_THUMBNAIL_MAX_SIDE = 512;

    private static final DisplayImageOptions WHITE_BG_OPTIONS = placeholderBuilder(new ColorDrawable(Color.WHITE))
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    /**
     * Big pictures (draws, works, intro): full colour, since callers read their colours and sizes.
     */
    private static final DisplayImageOptions LARGE_IMAGE_OPTIONS = placeholderBuilder(new ColorDrawable(Color.WHITE))
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .considerExifParams(true)
            .build();

    private static final DisplayImageOptions USER_HEAD_OPTIONS = placeholderBuilder(new ColorDrawable(Color.LTGRAY))
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /**
     * The thumb of a huaga switches between the huaga's and the draw's picture: the old one stays
     * shown until the new one is there.
     */
    private static final DisplayImageOptions ADD_INTO_HUAGA_OPTIONS = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(new ColorDrawable(Color.WHITE))
            .showImageOnFail(new ColorDrawable(Color.WHITE))
            .resetViewBeforeLoading(false)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private static DisplayImageOptions.Builder placeholderBuilder(Drawable placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder);
    }

    public static void setImageWithWhiteBg(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, WHITE_BG_OPTIONS);
    }

    public static void setImageWithWhiteBg(String url, ImageView iv, ImageLoadingAdapter listener) {
        ImageLoader.getInstance().displayImage(url, iv, WHITE_BG_OPTIONS, listener);
    }

    /**
     * 用户头像，显示为圆形
     */
    public static void setUserHead(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, USER_HEAD_OPTIONS);
    }

    /**
     * 加载本地图片
     *
     * @param path          文件路径，可带或不带 file:// 前缀
     * @param cacheInMemory 是否放入内存缓存（列表里反复显示的缩略图）
     */
    public static void setLocalImage(String path, ImageView iv, boolean cacheInMemory) {
        String uri = path;
        if (path != null && !path.contains("://")) {
            uri = "file://" + path;
        }
        DisplayImageOptions options = placeholderBuilder(new ColorDrawable(Color.WHITE))
                .cacheInMemory(cacheInMemory).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(uri, iv, options);
    }

    public static void setAddIntroHuagaImage(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, ADD_INTO_HUAGA_OPTIONS);
    }

    public static void setDrawImage(String url, ImageView iv, ImageLoadingAdapter listener) {
        ImageLoader.getInstance().displayImage(url, iv, LARGE_IMAGE_OPTIONS, listener);
    }

    public static void setOpusImage(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, LARGE_IMAGE_OPTIONS);
    }

    public static void setIntroImage(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, LARGE_IMAGE_OPTIONS);
    }

    /**
     * Scales a video frame to thumbnail size: MICRO_KIND gives a 96x96 centre crop, MINI_KIND keeps
     * the ratio with the longer side at most 512. A null frame gives null.
     */
    public static Bitmap createVideoThumbnail(Bitmap bitmap, int kind) {
        if (bitmap == null) {
            return null;
        }
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            return ThumbnailUtils.extractThumbnail(bitmap, MICRO_THUMBNAIL_SIZE, MICRO_THUMBNAIL_SIZE,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max <= MINI_THUMBNAIL_MAX_SIDE) {
            return bitmap;
        }
        float scale = MINI_THUMBNAIL_MAX_SIDE / (float) max;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(scale * width), Math.round(scale * height), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

}
