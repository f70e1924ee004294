// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg). The served library runs an
// Android ffmpeg binary that cannot run on this host, so this one hands the same arguments to the
// machine's ffmpeg (found on the PATH) through ProcessBuilder on a background thread. One command
// runs at a time; onStart, onProgress for each output line, onSuccess or onFailure with the whole
// output, and onFinish are posted to the main looper. loadBinary reports onSuccess when ffmpeg is
// on the PATH and onFailure when it is not.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    public void loadBinary(final LoadBinaryResponseHandler responseHandler) throws FFmpegNotSupportedException {
        final boolean found = findBinary() != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
                if (found) {
                    responseHandler.onSuccess();
                } else {
                    responseHandler.onFailure();
                }
                responseHandler.onFinish();
            }
        });
    }

    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler responseHandler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        running = true;
        final List<String> command = new ArrayList<>();
        String binary = findBinary();
        command.add(binary == null ? "ffmpeg" : binary);
        command.addAll(Arrays.asList(cmd));
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // ffmpeg gets no input, so a question such as "Overwrite?" is answered no.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseHandler.onProgress(progress);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e);
                    success = false;
                } catch (InterruptedException e) {
                    output.append(e);
                    success = false;
                }
                final boolean succeeded = success;
                final String message = output.toString();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FFmpeg.this) {
                            running = false;
                        }
                        if (succeeded) {
                            responseHandler.onSuccess(message);
                        } else {
                            responseHandler.onFailure(message);
                        }
                        responseHandler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    private static String findBinary() {
        String path = System.getenv("PATH");
        if (path == null) return null;
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) return file.getPath();
        }
        return null;
    }
}
