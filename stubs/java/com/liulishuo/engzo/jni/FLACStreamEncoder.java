package com.liulishuo.engzo.jni;

import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the app maker's native libFLAC encoder (JNI), which cannot be had here.
 * Hands on to the served pure-Java encoder java-flac-encoder (net.sourceforge.javaflacencoder).
 * Takes 16-bit little-endian PCM, as FlacRecorder reads it from AudioRecord.
 */
public class FLACStreamEncoder {
    private FLACEncoder encoder;
    private FLACFileOutputStream out;
    private int channels;
    private float maxAmplitude = 0;
    private boolean empty = true;

    public FLACStreamEncoder(String outfile, int sampleRate, int channels, int bitsPerSample) throws IOException {
        this.channels = channels;
        out = new FLACFileOutputStream(outfile);
        encoder = new FLACEncoder();
        encoder.setStreamConfiguration(new StreamConfiguration(channels, StreamConfiguration.DEFAULT_MIN_BLOCK_SIZE,
                StreamConfiguration.DEFAULT_MAX_BLOCK_SIZE, sampleRate, bitsPerSample));
        encoder.setOutputStream(out);
        encoder.openFLACStream();
    }

    /**
     * Encodes numBytes bytes of PCM from the start of buffer; returns the bytes taken.
     */
    public int write(ByteBuffer buffer, int numBytes) throws IOException {
        int[] samples = new int[numBytes / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (buffer.get(2 * i) & 0xff) | (buffer.get(2 * i + 1) << 8);
            maxAmplitude = Math.max(maxAmplitude, Math.abs(samples[i]));
        }
        encoder.addSamples(samples, samples.length / channels);
        empty = false;
        encoder.encodeSamples(encoder.fullBlockSamplesAvailableToEncode(), false);
        return numBytes;
    }

    /**
     * Peak of |sample| (0..32768) written since the last call.
     */
    public float getMaxAmplitude() {
        float max = maxAmplitude;
        maxAmplitude = 0;
        return max;
    }

    /**
     * Encodes what is left and finishes the file (an empty recording keeps just the header).
     */
    public void release() throws IOException {
        try {
            if (!empty) {
                encoder.encodeSamples(encoder.samplesAvailableToEncode(), true);
            }
        } finally {
            out.close();
        }
    }
}
