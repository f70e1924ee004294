// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose Android binary cannot
// run here (see FFmpeg): the callbacks of one FFmpeg.execute run, all called on the main looper;
// the caller overrides those it needs.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
