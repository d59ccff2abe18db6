/*
 * Stand-in for the buihha MP3 recorder (can't be had), under the obfuscated name its caller uses:
 * records the microphone through Android's AudioRecord into the file, shows the level on the
 * progress bar, and on stop writes the recording's signed digest beside it (".txt"). It has no
 * MP3 encoder: the file holds 16-bit mono PCM in a WAV container (players read it by content).
 */
package com.buihha.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;
import android.widget.ProgressBar;

import com.galsavan.cloud.liverecord.LiveRecordKey;
import com.galsavan.cloud.util.Md5Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class b {

    private static final int SAMPLE_RATE = 44100;
    private static final int WAV_HEADER_SIZE = 44;

    /** True when the microphone could not be recorded (no permission, or busy). */
    public boolean a;

    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;
    private String filePath;
    private LiveRecordKey key;
    private long dataSize;

    /**
     * Starts recording into filePath; throws when the file can't be written.
     */
    public void a(String filePath, LiveRecordKey key, final ProgressBar levelBar) throws IOException {
        this.filePath = filePath;
        this.key = key;
        final RandomAccessFile out = new RandomAccessFile(filePath, "rw");
        out.setLength(0);
        out.write(new byte[WAV_HEADER_SIZE]);
        dataSize = 0;

        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            a = audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING;
        } catch (RuntimeException e) {
            a = true;
        }
        if (a) {
            out.close();
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try {
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read < 0) {
                            a = true;
                            break;
                        }
                        out.write(buffer, 0, read);
                        dataSize += read;
                        showLevel(levelBar, buffer, read);
                    }
                    writeWavHeader(out, dataSize);
                } catch (IOException e) {
                    a = true;
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // the recording is as complete as it got
                    }
                }
            }
        }, "audio-recorder");
        thread.start();
    }

    /**
     * Stops recording, then writes the digest file: the Base64 of the recording's MD5 signed with
     * the key's public key (empty when the key has none).
     */
    public void a() throws IOException {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (a) {
            return;
        }
        byte[] sign = key.signRSA(Md5Utils.fileMd5(filePath));
        FileOutputStream digest = new FileOutputStream(filePath.replace(".mp3", ".txt"));
        try {
            if (sign != null) {
                digest.write(Base64.encode(sign, Base64.NO_WRAP));
            }
        } finally {
            digest.close();
        }
    }

    // Level 0 to 100 from the loudest sample of the block.
    private void showLevel(final ProgressBar levelBar, byte[] buffer, int length) {
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
            max = Math.max(max, sample);
        }
        final int level = max * 100 / 32768;
        levelBar.post(new Runnable() {
            @Override
            public void run() {
                levelBar.setProgress(level);
            }
        });
    }

    private static void writeWavHeader(RandomAccessFile out, long dataSize) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));   // PCM
        out.writeShort(Short.reverseBytes((short) 1));   // mono
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) 2));   // block align
        out.writeShort(Short.reverseBytes((short) 16));  // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataSize));
    }
}
