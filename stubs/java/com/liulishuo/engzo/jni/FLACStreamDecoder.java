package com.liulishuo.engzo.jni;

import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for the app maker's native libFLAC decoder (JNI), which cannot be had here.
 * Hands on to the served pure-Java decoder jflac-codec (org.jflac).
 * read() gives PCM little-endian bytes; positions and seeks count samples per channel.
 */
public class FLACStreamDecoder {
    private String infile;
    private InputStream in;
    private FLACDecoder decoder;
    private StreamInfo info;
    private ByteData pcm;
    private int pcmOffset;
    private long bytesRead;

    public FLACStreamDecoder(String infile) throws IOException {
        this.infile = infile;
        open();
    }

    private void open() throws IOException {
        in = new FileInputStream(infile);
        decoder = new FLACDecoder(in);
        decoder.readMetadata();
        info = decoder.getStreamInfo();
        if (info == null) {
            in.close();
            throw new IOException("not a FLAC file: " + infile);
        }
        pcm = null;
        pcmOffset = 0;
        bytesRead = 0;
    }

    private int frameBytes() {
        return info.getChannels() * info.getBitsPerSample() / 8;
    }

    public int sampleRate() {
        return info.getSampleRate();
    }

    public int channels() {
        return info.getChannels();
    }

    public int bitsPerSample() {
        return info.getBitsPerSample();
    }

    /**
     * Bytes of the largest decoded block.
     */
    public int minBufferSize() {
        return info.getMaxBlockSize() * frameBytes();
    }

    /**
     * Fills buffer from its start with up to bufSize bytes of PCM; returns the bytes given, -1 at the end.
     */
    public int read(ByteBuffer buffer, int bufSize) throws IOException {
        buffer.clear();
        int count = 0;
        while (count < bufSize) {
            if (pcm == null || pcmOffset >= pcm.getLen()) {
                Frame frame = decoder.readNextFrame();
                if (frame == null) {
                    break;
                }
                pcm = decoder.decodeFrame(frame, pcm);
                pcmOffset = 0;
                continue;
            }
            int n = Math.min(bufSize - count, pcm.getLen() - pcmOffset);
            buffer.put(pcm.getData(), pcmOffset, n);
            pcmOffset += n;
            count += n;
        }
        bytesRead += count;
        return count > 0 ? count : -1;
    }

    /**
     * Samples given so far.
     */
    public int position() {
        return (int) (bytesRead / frameBytes());
    }

    public int totalSamples() {
        return (int) info.getTotalSamples();
    }

    /**
     * Reads on from the given sample: decodes from the start of the file up to its frame.
     */
    public void seekTo(int sample) throws IOException {
        in.close();
        open();
        long frameStart = 0;
        Frame frame;
        while ((frame = decoder.readNextFrame()) != null) {
            if (frameStart + frame.header.blockSize > sample) {
                pcm = decoder.decodeFrame(frame, pcm);
                pcmOffset = (int) (sample - frameStart) * frameBytes();
                break;
            }
            frameStart += frame.header.blockSize;
        }
        bytesRead = (long) sample * frameBytes();
    }

    public void release() throws IOException {
        in.close();
    }
}
