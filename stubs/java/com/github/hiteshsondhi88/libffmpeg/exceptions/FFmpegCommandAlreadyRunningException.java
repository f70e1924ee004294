// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose Android binary cannot
// run here (see FFmpeg): thrown by FFmpeg.execute while another command is still running.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
