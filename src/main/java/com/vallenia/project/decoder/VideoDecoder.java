/*
 * Copies a time range out of an MP4 without decoding it: MediaExtractor reads the compressed
 * samples and MediaMuxer writes them into a new MPEG-4 file. decodeVideo adds the video and audio
 * tracks to the muxer, then seeks to startTime and copies video samples, then seeks again and
 * copies audio samples. Each copy stops at the end of its track or at the first sample stamped
 * after startTime + clipDuration. All times are in microseconds. Setup failures, or a start at or
 * past the video duration, release both objects and return false.
 */
package com.vallenia.project.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import java.nio.ByteBuffer;

/**
 * 视频录制裁剪2分钟视频
 *
 */

public class VideoDecoder {

    private MediaMuxer mediaMuxer;
    private MediaExtractor mediaExtractor;
    private MediaFormat mediaFormat;
    private String mime = null;

    /**
     * 120 * 1000 * 1000 microseconds is 120,000,000, or two minutes; it fits in an int before the
     * long multiply.
     */
    private final long CLIP_DURATION = 120 * 1000 * 1000L;// 2分钟
    private long clipDuration = CLIP_DURATION;// MP4文件裁剪后的时长

    @TargetApi(18)
    public boolean decodeVideo(String srcPath, String newPath, String angle, long startTime) {
        mediaExtractor = new MediaExtractor();
        try {
            // An unreadable path throws here and ends the call with false.
            mediaExtractor.setDataSource(srcPath);
            // 指定合成文件输出路径
            mediaMuxer = new MediaMuxer(newPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (!TextUtils.isEmpty(angle)) {
                // A non-numeric angle throws NumberFormatException; setOrientationHint accepts
                // only 0, 90, 180 or 270 and throws otherwise. Both are caught below and return
                // false.
                mediaMuxer.setOrientationHint(Integer.parseInt(angle));// 角度和录制视频有关 否则文件变成上下颠倒了 部分机型不需要旋转角度 否则结果颠倒
            }
        } catch (Exception e) {
            releaseResources();
            return false;
        }

        // 记录音轨和视轨的下标
        int videoExtractorIndex = 0;
        // -1 marks a track that was not found; the audio copy runs only when audioTrackIndex was
        // set.
        int videoTrackIndex = -1;
        int audioExtractorIndex = 0;
        int audioTrackIndex = -1;

        // 记录视轨的原始最大帧距
        int maxCapacity = 0;

        // 选择音视轨，并获取轨道的最大容量
        int trackCount = mediaExtractor.getTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            try {
                mediaFormat = mediaExtractor.getTrackFormat(i);
                mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    // 取出最大的帧距
                    maxCapacity = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);

                    // 计算总时长 如果开始时间不小于视频总时长 则失败
                    long duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    // Example: a 90,000,000 µs video with startTime 30,000,000 passes this check.
                    // Because 30,000,000 + 120,000,000 ≥ 90,000,000, clipDuration becomes
                    // 60,000,000.
                    if (startTime >= duration) {
                        releaseResources();
                        return false;
                    }

                    if (startTime + clipDuration >= duration) {
                        clipDuration = duration - startTime;
                    }
                    //　　         选择视频轨道
                    videoExtractorIndex = i;
                    // Tracks must be added before the muxer is started; the returned index is the
                    // muxer's track number, not the extractor's.
                    videoTrackIndex = mediaMuxer.addTrack(mediaFormat);
                } else if (mime.startsWith("audio/")) {
                    //　　         选择音频轨道
                    audioExtractorIndex = i;
                    audioTrackIndex = mediaMuxer.addTrack(mediaFormat);
                }
            } catch (Exception e) {
                e.printStackTrace();
                releaseResources();
                return false;
            }
        }
        //分配一个最大帧距的capacity的数组
        ByteBuffer byteBuffer = ByteBuffer.allocate(maxCapacity);
        //启动合成器
        mediaMuxer.start();

        //把视轨器下标调整到当前视轨
        mediaExtractor.selectTrack(videoExtractorIndex);
        //bufferInfo帮助记录当前帧，包括其时间戳
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        //重置bufferInfo的时间戳为0
        bufferInfo.presentationTimeUs = 0;

        // 视频从开始时间开始
        mediaExtractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        // 写视轨数据，这个方法虽然名为写视轨，其实也可以把音轨数据写入mMediaMuxer的第二个参数是audioTrackIndex也就是音轨的下标
        boolean videoDone = true;
        while (true) {
            //readSampleData返回读取的数据大小，并把视轨数据读到byteBuffer里
            int chunkSize = mediaExtractor.readSampleData(byteBuffer, 0);
            //若sampleSize为负数，视轨已经读完，直接跳出循环
            if (chunkSize < 0) {
                //解除对视轨的标记
                mediaExtractor.unselectTrack(videoExtractorIndex);
                break;
            } else {
                //获取当前帧的时间戳
                long sampleTime = mediaExtractor.getSampleTime();
                if ((videoDone)) {
                    videoDone = false;
                }
                //取两分钟的视频结束 总时长为两分钟
                if (clipDuration != 0 && sampleTime > startTime + clipDuration) {
                    //解除对视轨的标记
                    mediaExtractor.unselectTrack(videoExtractorIndex);
                    break;

                }
                int flags = mediaExtractor.getSampleFlags();
                //　　　　　　　　　重置offset，把size设为sampleSize，并指定presentationTimeUs和flags
                bufferInfo.offset = 0;
                bufferInfo.size = chunkSize;
                bufferInfo.presentationTimeUs = sampleTime;
                // Flags are copied only when they equal one of these single values; otherwise
                // they are cleared.
                if (flags == MediaExtractor.SAMPLE_FLAG_SYNC || flags == MediaCodec.BUFFER_FLAG_KEY_FRAME
                        || flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG || flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    bufferInfo.flags = flags;
                } else {
                    bufferInfo.flags = 0;
                }
                //把当前的byteBuffer的数据写入合成器，保存合成文件，确认这一帧属于当前视轨
                mediaMuxer.writeSampleData(videoTrackIndex, byteBuffer, bufferInfo);
                //mediaExtractor跳转到下一帧
                mediaExtractor.advance();
            }
        }

        if (audioTrackIndex >= 0) {
        //把音轨器下标调整到当前音轨
        mediaExtractor.selectTrack(audioExtractorIndex);
        //bufferInfo帮助记录当前帧，包括其时间戳
        MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

        //重置bufferInfo的时间戳为0
        audioBufferInfo.presentationTimeUs = 0;

        // The extractor position was moved by the video loop, so it is sought back to startTime.
        // Only the audio track is selected now, so only its samples are read.
        mediaExtractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        boolean audioDone = true;
        while (true) {
            //readSampleData返回读取的数据大小，并把音轨数据读到byteBuffer里
            int chunkSize = mediaExtractor.readSampleData(byteBuffer, 0);
            // 若sampleSize为负数，音轨已经读完，直接跳出循环
            if (chunkSize < 0) {
                // 解除对音轨的标记
                mediaExtractor.unselectTrack(audioExtractorIndex);
                break;
            } else {
                // 获取当前帧的时间戳
                long sampleTime = mediaExtractor.getSampleTime();
                if (audioDone) {
                    audioDone = false;
                }

                // 取两分钟的音频结束 总时长为两分钟
                if (clipDuration != 0 && sampleTime > startTime + clipDuration) {
                    //解除对音轨的标记
                    mediaExtractor.unselectTrack(audioExtractorIndex);
                    break;

                }
                int flags = mediaExtractor.getSampleFlags();
                //　　　　　　　　　重置offset，把size设为sampleSize，并指定presentationTimeUs和flags
                audioBufferInfo.offset = 0;
                audioBufferInfo.size = chunkSize;
                audioBufferInfo.presentationTimeUs = sampleTime;
                if (flags == MediaExtractor.SAMPLE_FLAG_SYNC || flags == MediaCodec.BUFFER_FLAG_KEY_FRAME
                        || flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG || flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    audioBufferInfo.flags = flags;
                } else {
                    audioBufferInfo.flags = 0;
                }
                // 把当前的byteBuffer的数据写入合成器，保存合成文件，确认这一帧属于当前音轨
                mediaMuxer.writeSampleData(audioTrackIndex, byteBuffer, audioBufferInfo);
                // mediaExtractor跳转到下一帧
                mediaExtractor.advance();
            }

        }
        }

        //停止合成器
        mediaMuxer.stop();
        //释放合成器
        mediaMuxer.release();
        mediaExtractor.release();
        // Cleared so that releaseResources on this instance does not release the extractor a
        // second time.
        mediaExtractor = null;

        return true;
    }

    /**
     * Each field is nulled after release so a repeated call has nothing left to release.
     */
    private void releaseResources() {
        if (mediaMuxer != null) {
            mediaMuxer.release();
            mediaMuxer = null;
        }
        if (mediaExtractor != null) {
            mediaExtractor.release();
            mediaExtractor = null;
        }
    }

}
