package com.vallenia.project.widget.record;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * The loudness of an audio file, frame by frame, for drawing its wave. The file's first audio
 * track is decoded to 16-bit PCM, and every SAMPLES_PER_FRAME samples make one frame whose gain
 * is the square root of the frame's peak amplitude (channels averaged), so gains run from 0 to
 * about 181.
 */
public class SoundFile {

    private static final int SAMPLES_PER_FRAME = 1024;
    private static final long TIMEOUT_US = 10000;

    private int[] frameGains = new int[64];
    private int numFrames;

    // Peak of the frame being filled, and how many samples it has so far.
    private int framePeak;
    private int frameSamples;

    private SoundFile() {
    }

    /**
     * Decodes the file at path. Returns null when the file has no audio track.
     *
     * @throws IOException when the file is missing or cannot be read or decoded
     */
    public static SoundFile create(String path) throws IOException {
        if (!new File(path).isFile())
            throw new FileNotFoundException(path);
        SoundFile soundFile = new SoundFile();
        if (!soundFile.decode(path))
            return null;
        return soundFile;
    }

    public int[] getFrameGains() {
        return Arrays.copyOf(frameGains, numFrames);
    }

    private boolean decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null)
                return false;

            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer out = codec.getOutputBuffer(outIndex);
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        addSamples(out.slice().order(ByteOrder.nativeOrder()).asShortBuffer(), channels);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                        outputDone = true;
                }
            }
            if (frameSamples > 0)
                endFrame();
            return true;
        } catch (IllegalStateException e) {
            // MediaCodec reports a stream it cannot decode this way.
            throw new IOException("cannot decode " + path, e);
        } finally {
            if (codec != null)
                codec.release();
            extractor.release();
        }
    }

    private void addSamples(ShortBuffer pcm, int channels) {
        while (pcm.remaining() >= channels) {
            int sum = 0;
            for (int c = 0; c < channels; c++)
                sum += Math.abs((int) pcm.get());
            framePeak = Math.max(framePeak, sum / channels);
            if (++frameSamples == SAMPLES_PER_FRAME)
                endFrame();
        }
    }

    private void endFrame() {
        if (numFrames == frameGains.length)
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        frameGains[numFrames++] = (int) Math.sqrt(framePeak);
        framePeak = 0;
        frameSamples = 0;
    }
}
