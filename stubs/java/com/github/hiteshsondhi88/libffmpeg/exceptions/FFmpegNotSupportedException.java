// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose Android binary cannot
// run here (see FFmpeg): declared by FFmpeg.loadBinary, which reports a missing ffmpeg through its
// handler instead.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
