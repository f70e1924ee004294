package com.vallenia.project.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.vallenia.project.ui.video.VideoPlayActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ImageLoadingAdapter;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable picture loaded from a URL. A long picture is shown at the full width from its top
 * instead of whole. A picture that stands for a video shows a play mark, and a tap plays the
 * video.
 */
public class UrlPhotoView extends PhotoView {

    private boolean isLongImage;
    private String videoPath;
    private Paint playBgPaint;
    private Paint playPaint;
    private Path playPath;

    public UrlPhotoView(Context context) {
        super(context);
    }

    public UrlPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsLongImage(boolean isLongImage) {
        this.isLongImage = isLongImage;
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    public void setUrl(String url, String video) {
        videoPath = video;
        if (TextUtils.isEmpty(videoPath)) {
            setOnViewTapListener(null);
        } else {
            setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                    intent.putExtra("videoPath", videoPath);
                    getContext().startActivity(intent);
                }
            });
        }
        ImageLoadUtil.setDrawImage(url, this, new ImageLoadingAdapter() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (isLongImage && loadedImage != null) {
                    // Posted, so the view has its size and the new picture its base matrix.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            fitWidth();
                        }
                    });
                }
            }
        });
        invalidate();
    }

    /**
     * Shows source turned by degrees (clockwise, counted from the source's own orientation) and
     * returns the turned bitmap.
     */
    public Bitmap rotate(int degrees, Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        setImageBitmap(rotated);
        return rotated;
    }

    private void fitWidth() {
        RectF rect = getDisplayRect();
        if (getWidth() == 0 || rect == null || rect.width() <= 0)
            return;
        float scale = getScale() * getWidth() / rect.width();
        if (scale <= getScale())
            return;
        if (scale > getMaximumScale())
            setMaximumScale(scale);
        // Zooming about the top centre keeps the top edge of the picture in place.
        setScale(scale, getWidth() / 2f, 0, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(videoPath))
            return;
        if (playPath == null) {
            playBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            playBgPaint.setColor(Color.parseColor("#80000000"));
            playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            playPaint.setColor(Color.WHITE);
            playPath = new Path();
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = DensityUtil.dp2px(getContext(), 28);
        canvas.drawCircle(cx, cy, r, playBgPaint);
        playPath.reset();
        playPath.moveTo(cx - r * 0.35f, cy - r * 0.5f);
        playPath.lineTo(cx + r * 0.55f, cy);
        playPath.lineTo(cx - r * 0.35f, cy + r * 0.5f);
        playPath.close();
        canvas.drawPath(playPath, playPaint);
    }
}
