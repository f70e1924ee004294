package com.vallenia.project.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片：按比例采样解码，再降低JPEG质量直到不超过给定大小，写入目标文件。
 */
public class UploadImageCompress {

    /**
     * Longest side of the decoded picture, in pixels.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * @param imgPath     原图路径
     * @param outPath     压缩后图片的保存路径
     * @param maxSize     压缩后的最大大小，单位KB
     * @param needsDelete 压缩后是否删除原图
     * @throws IOException 原图无法解码或写入失败
     */
    public void compressAndGenImage(String imgPath, String outPath, int maxSize, boolean needsDelete) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image " + imgPath);
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while (os.size() / 1024 > maxSize && quality > 10) {
            quality -= 10;
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        bitmap.recycle();

        FileOutputStream fos = new FileOutputStream(outPath);
        try {
            os.writeTo(fos);
            fos.flush();
        } finally {
            fos.close();
        }

        if (needsDelete) {
            new File(imgPath).delete();
        }
    }

}
