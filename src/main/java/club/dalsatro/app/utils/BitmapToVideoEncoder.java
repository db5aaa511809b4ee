package club.dalsatro.app.utils;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes queued bitmaps, in order, as an H.264 MP4 video, with the AAC track of a sound file when
 * one is given. The work runs on its own thread; the callback gets the file, or null on failure.
 */
public class BitmapToVideoEncoder {
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int BIT_RATE = 2000000;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;
    private static final int AUDIO_BUFFER_SIZE = 256 * 1024;

    private final IBitmapToVideoEncoderCallback callback;
    private final LinkedBlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
    private volatile boolean noMoreFrames;
    private volatile boolean finished;

    private int width;
    private int height;
    private int fps;
    private File outputFile;
    private File soundFile;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private MediaExtractor extractor;
    private int videoTrack = -1;
    private int audioSourceTrack = -1;
    private int audioTrack = -1;
    private int colorFormat;
    private int frameCount;
    private int[] pixels;
    private byte[] yuvFrame;

    public interface IBitmapToVideoEncoderCallback {
        void onEncodingComplete(File outputFile);
    }

    public BitmapToVideoEncoder(IBitmapToVideoEncoderCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the encoding thread and returns at once; frames are then given with queueFrame and the
     * end with stopEncoding. Width and height are rounded down to even numbers.
     */
    public void startEncoding(int width, int height, File outputFile, File soundFile, int fps) {
        this.width = width & ~1;
        this.height = height & ~1;
        this.outputFile = outputFile;
        this.soundFile = soundFile;
        this.fps = fps;
        new Thread(this::encode, "BitmapToVideoEncoder").start();
    }

    /**
     * Adds a frame after the ones already queued. The encoder keeps the bitmap until it is encoded.
     */
    public void queueFrame(Bitmap bitmap) {
        if (!finished && !noMoreFrames) {
            frames.add(bitmap);
        }
    }

    /**
     * Marks the end of the frames; the video is finished once the queued ones are encoded.
     */
    public void stopEncoding() {
        noMoreFrames = true;
    }

    /**
     * The encoding thread: every queued frame, then the sound, then the callback.
     */
    private void encode() {
        File result = null;
        try {
            prepare();
            while (true) {
                Bitmap frame = frames.poll(10, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    encodeFrame(frame);
                } else if (noMoreFrames && frames.isEmpty()) {
                    break;
                }
            }
            finishVideo();
            copyAudio(frameCount * 1000000L / fps);
            muxer.stop();
            result = outputFile;
            Log.d("Encoded " + frameCount + " frames into " + outputFile.getName());
        } catch (Exception | OutOfMemoryError e) {
            Log.e("Video encoding failed: " + e);
        } finally {
            finished = true;
            frames.clear();
            release();
        }
        callback.onEncodingComplete(result);
    }

    /**
     * Finds and starts an AVC encoder, opens the muxer and the sound's audio track.
     */
    private void prepare() throws IOException {
        MediaCodecInfo codecInfo = null;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() && supportsType(info) && selectColorFormat(info) != 0) {
                codecInfo = info;
                break;
            }
        }
        if (codecInfo == null) {
            throw new IOException("No encoder for " + MIME);
        }
        colorFormat = selectColorFormat(codecInfo);
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        if (soundFile != null && soundFile.exists()) {
            extractor = new MediaExtractor();
            extractor.setDataSource(soundFile.getAbsolutePath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    audioSourceTrack = i;
                    break;
                }
            }
        }
    }

    private static boolean supportsType(MediaCodecInfo info) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(MIME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A YUV 4:2:0 input format the encoder takes, planar ones first; 0 when it takes none.
     */
    private static int selectColorFormat(MediaCodecInfo info) {
        int[] preferred = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible};
        int[] supported = info.getCapabilitiesForType(MIME).colorFormats;
        for (int format : preferred) {
            for (int candidate : supported) {
                if (candidate == format) {
                    return format;
                }
            }
        }
        return 0;
    }

    /**
     * Converts the frame to YUV 4:2:0 and queues it, with the time of its place in the video.
     */
    private void encodeFrame(Bitmap frame) {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        if (pixels == null) {
            pixels = new int[width * height];
        }
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        int index = dequeueInputBuffer();
        Image image = getInputImage(index);
        if (image != null) {
            writeToImage(pixels, image);
        } else {
            ByteBuffer buffer = encoder.getInputBuffer(index);
            buffer.clear();
            writeToBuffer(pixels, buffer);
        }
        encoder.queueInputBuffer(index, 0, width * height * 3 / 2, frameCount * 1000000L / fps, 0);
        frameCount++;
        drainEncoder(false);
    }

    /**
     * The input buffer as an image with its plane layout, or null when the codec gives none.
     */
    private Image getInputImage(int index) {
        try {
            return encoder.getInputImage(index);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Waits for a free input buffer, taking the encoder's output meanwhile.
     */
    private int dequeueInputBuffer() {
        int index;
        while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drainEncoder(false);
        }
        return index;
    }

    /**
     * Signals the end of the stream and takes the rest of the encoder's output.
     */
    private void finishVideo() {
        int index = dequeueInputBuffer();
        encoder.queueInputBuffer(index, 0, 0, frameCount * 1000000L / fps, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drainEncoder(true);
    }

    /**
     * Moves the encoded samples to the muxer; the first format change adds the tracks and starts
     * the muxer. With untilEndOfStream it waits for the last sample, otherwise it takes what is
     * ready.
     */
    private void drainEncoder(boolean untilEndOfStream) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, untilEndOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEndOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (videoTrack >= 0) {
                    throw new IllegalStateException("Encoder format changed twice");
                }
                videoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (audioSourceTrack >= 0) {
                    audioTrack = muxer.addTrack(extractor.getTrackFormat(audioSourceTrack));
                }
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer buffer = encoder.getOutputBuffer(index);
                boolean isConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!isConfig && bufferInfo.size > 0) {
                    if (videoTrack < 0) {
                        throw new IllegalStateException("Encoder output before its format");
                    }
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(videoTrack, buffer, bufferInfo);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Copies the sound's samples up to the end of the video into the muxer.
     */
    private void copyAudio(long videoDurationUs) {
        if (audioTrack < 0) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocate(AUDIO_BUFFER_SIZE);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            if (size < 0 || time > videoDurationUs) {
                return;
            }
            bufferInfo.set(0, size, Math.max(time, 0), (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            buffer.position(0);
            buffer.limit(size);
            muxer.writeSampleData(audioTrack, buffer, bufferInfo);
            extractor.advance();
        }
    }

    /**
     * Writes the pixels as YUV 4:2:0 into the encoder's image, whatever its plane layout.
     */
    private void writeToImage(int[] argb, Image image) {
        Image.Plane[] planes = image.getPlanes();
        for (int plane = 0; plane < 3; plane++) {
            ByteBuffer buffer = planes[plane].getBuffer();
            int rowStride = planes[plane].getRowStride();
            int pixelStride = planes[plane].getPixelStride();
            int shift = plane == 0 ? 0 : 1;
            for (int y = 0; y < height >> shift; y++) {
                for (int x = 0; x < width >> shift; x++) {
                    int color = argb[(y << shift) * width + (x << shift)];
                    buffer.put(y * rowStride + x * pixelStride, yuv(color, plane));
                }
            }
        }
    }

    /**
     * Writes the pixels as planar (I420) or semi-planar (NV12) YUV 4:2:0 into the buffer.
     */
    private void writeToBuffer(int[] argb, ByteBuffer buffer) {
        int frameSize = width * height;
        if (buffer.capacity() < frameSize * 3 / 2) {
            throw new IllegalStateException("Encoder input buffer too small: " + buffer.capacity());
        }
        if (yuvFrame == null) {
            yuvFrame = new byte[frameSize * 3 / 2];
        }
        boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        for (int i = 0; i < frameSize; i++) {
            yuvFrame[i] = yuv(argb[i], 0);
        }
        int quarter = frameSize / 4;
        int i = 0;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                int color = argb[y * width + x];
                if (planar) {
                    yuvFrame[frameSize + i] = yuv(color, 1);
                    yuvFrame[frameSize + quarter + i] = yuv(color, 2);
                } else {
                    yuvFrame[frameSize + 2 * i] = yuv(color, 1);
                    yuvFrame[frameSize + 2 * i + 1] = yuv(color, 2);
                }
                i++;
            }
        }
        buffer.put(yuvFrame);
    }

    /**
     * The Y (plane 0), U (1) or V (2) value of the colour, BT.601 limited range.
     */
    private static byte yuv(int color, int plane) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        switch (plane) {
            case 0:
                return (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            case 1:
                return (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            default:
                return (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }

    private void release() {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception e) {
                Log.e("Encoder stop failed: " + e);
            }
            encoder.release();
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                Log.e("Muxer release failed: " + e);
            }
        }
        if (extractor != null) {
            extractor.release();
        }
    }
}
