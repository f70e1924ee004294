/*
 * Cuts a segment out of a video by running the FFmpeg binary with stream copy, so nothing is
 * re-encoded. Building the object loads the binary and shows a contact dialog if the device cannot
 * run it. cutVideo turns the start offset in seconds into an H:M:S string with formatTime. It
 * picks a length of five minutes in preview mode or two minutes otherwise, splits the command into
 * arguments and passes them, with the caller's handler, to the shared FFmpeg instance.
 */
package com.vallenia.project.decoder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
 * ffmpeg裁剪视频
 * ffmpeg -i INPUT -ss START -t DURATION -vcodec copy -acodec copy OUTPUT
 * -ss 开始时间，如： 00:00:20，表示从20秒开始；
 * -t 时长，如： 00:00:10，表示截取10秒长的视频；
 * -i 输入，后面是空格，紧跟着就是输入视频文件；
 * -vcodec copy 和 -acodec copy 表示所要使用的视频和音频的编码格式，这里指定为copy表示原样拷贝；
 * INPUT，输入视频文件；
 * OUTPUT，输出视频文件
 *
 */

public class FFMCut {

    private Context context;

    private FFmpeg ffmpeg;

    public FFMCut(Context context) {
        this.context = context;
        ffmpeg = FFmpeg.getInstance(context);
        loadFFMpegBinary();
    }

    // 秒转化为时分秒格式  0:1:20
    private String formatTime(long time) {
        // Fields are not zero-padded: 3725 gives "1:2:5", 80 gives "0:1:20", and 45 gives
        // "0:0:45".
        if (time >= 60 * 60) {
            long hour = time / 3600;
            long min = time % 3600 / 60;
            long sec = time % 60;
            return TextUtils.concat(String.valueOf(hour), ":", String.valueOf(min), ":", String.valueOf(sec)).toString();
        } else if (time >= 60) {
            long min = time / 60;
            long sec = time % 60;
            return TextUtils.concat("0:", String.valueOf(min), ":", String.valueOf(sec)).toString();
        } else {
            return TextUtils.concat("0:0:", String.valueOf(time)).toString();
        }
    }

    public void cutVideo(String inputFile, String outputFile, long cutTime, boolean isPreviewMode, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        // cutTime is in seconds; the length is 300 seconds, formatted "0:5:0", in preview mode,
        // otherwise 120 seconds, formatted "0:2:0". A start of 20 gives "-ss 0:0:20 -t 0:2:0".
        String cmd = "-i " + inputFile + " -ss " + formatTime(cutTime) + " -t " + formatTime(isPreviewMode ? 5 * 60 : 2 * 60) + " -vcodec copy -acodec copy " + outputFile;
        LogUtil.d(context, "cutVideo", cmd);
        // The split is on single spaces, so input and output paths must not contain spaces or they
        // become extra arguments.
        String[] cmds = cmd.split(" ");
        for (String str : cmds) {
            LogUtil.d(context, "cutVideo", str);
        }

        // Throws FFmpegCommandAlreadyRunningException if the shared instance is already running a
        // command, for example a conversion started through FFMChange.
        ffmpeg.execute(cmds, handler);
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    // Reached when the binary fails to load on this device.
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Both load failures lead to the same dialog.
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("设备不支持");
        dialog.setMessage("您的设备不支持 FFMPEG，不能够进行视频剪切操作，联系我们获取帮助");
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
