package com.vallenia.project.testdrawdetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture into the phone's gallery: a JPEG file in the public pictures folder, then made
 * known to the gallery.
 */
public class SaveImageUtils {

    /**
     * How the gallery learns about the new file. MEDIA hands it to the media scanner.
     */
    public enum ScannerType {
        MEDIA
    }

    /**
     * Writes the bitmap as "&lt;time&gt;.jpg" and tells the user whether it worked, as the QR code
     * saving of MyRecommendationActivity does.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, ScannerType type) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (type == ScannerType.MEDIA) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        Toast.makeText(context, "图片已保存", Toast.LENGTH_SHORT).show();
    }
}
