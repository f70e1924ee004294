/*
 * Converts an audio file to another format by running the FFmpeg binary through the libffmpeg
 * wrapper. The output container and codec are left to FFmpeg, which picks them from the output
 * file name. Building the object loads the binary, and if the device cannot run it, a dialog
 * offers to open a contact page in WebViewActivity. changeFormat builds the argument list and
 * passes it, with the caller's handler, to the shared FFmpeg instance, which reports progress and
 * the result back through that handler.
 */
package com.vallenia.project.decoder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * 音频格式转换
 *
 */

public class FFMChange {

    private Context context;

    private FFmpeg ffmpeg;

    public FFMChange(Context context) {
        this.context = context;
        // getInstance hands back a shared FFmpeg object, so a command started elsewhere counts as
        // already running here.
        ffmpeg = FFmpeg.getInstance(context);
        loadFFMpegBinary();
    }

    public void changeFormat(String inputFile, String outputFile, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        // Produces "-i <input> <output>" with no other options.
        String cmd = "-i " + inputFile + " " + outputFile;
        LogUtil.d(context, "changeFormat", cmd);
        // The command is split on every single space, so paths must not contain spaces; "/a b.wav"
        // would become the two arguments "/a" and "b.wav".
        String[] cmds = cmd.split(" ");
        for (String str : cmds) {
            LogUtil.d(context, "changeFormat", str);
        }

        // Throws FFmpegCommandAlreadyRunningException to the caller if the shared instance is
        // still busy.
        ffmpeg.execute(cmds, handler);
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    // Called when the binary cannot be loaded on this device.
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Thrown when the library finds the device's CPU unsupported, so both failure paths
            // show the same dialog.
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("设备不支持");
        dialog.setMessage("您的设备不支持录音格式转换，联系我们获取帮助");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("联系我们", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "联系我们");
                intent.putExtra("url", "http://test-mall.example/contact");
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

}
