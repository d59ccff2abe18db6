/* Stand-in for iFlytek's speech recognizer (can't be had): there is no recognition service, so a session records from the microphone through AudioRecord only to report its volume, and recognises nothing. */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    private static final int SAMPLE_RATE = 16000;
    private static final long VOLUME_INTERVAL_MS = 100;

    private Handler handler = new Handler(Looper.getMainLooper());
    /** The running session; a new one or a stop ends the previous one. */
    private volatile Object session;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    /**
     * Accepted and ignored: there is no engine to configure.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final Object current = new Object();
        session = current;
        listener.onBeginOfSpeech();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(current, listener);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        // Only the volume loop ends here: onEndOfSpeech and onResult are never called, whereas the
        // SDK, after stopListening, still delivers the recognition result, the last piece with
        // isLast true.
        session = null;
    }

    public void cancel() {
        session = null;
    }

    public boolean destroy() {
        session = null;
        return true;
    }

    /**
     * Reads 16-bit mono frames while listening and posts a frame's level (0-30) to the listener
     * on the main thread, ten times a second.
     */
    private void record(Object current, final RecognizerListener listener) {
        AudioRecord audioRecord = null;
        try {
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
            byte[] buffer = new byte[size];
            while (session == current) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                final byte[] data = new byte[read];
                System.arraycopy(buffer, 0, data, 0, read);
                final int volume = volumeOf(data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVolumeChanged(volume, data);
                    }
                });
                Thread.sleep(VOLUME_INTERVAL_MS);
            }
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError("录音失败"));
                }
            });
        } finally {
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
        }
    }

    private static int volumeOf(byte[] data) {
        double sum = 0;
        int samples = data.length / 2;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += sample * sample;
        }
        if (samples == 0) {
            return 0;
        }
        double db = 10 * Math.log10(sum / samples + 1);
        return (int) Math.min(30, db / 3);
    }
}
