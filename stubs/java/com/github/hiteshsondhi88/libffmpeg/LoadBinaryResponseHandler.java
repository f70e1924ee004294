// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose Android binary cannot
// run here (see FFmpeg): the callbacks of FFmpeg.loadBinary, all called on the main looper; the
// caller overrides those it needs.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
