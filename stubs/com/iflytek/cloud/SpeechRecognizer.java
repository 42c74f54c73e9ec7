/*
 * Small working replacement for the cloud speech SDK's recognizer, which can't be had here. A
 * session records the microphone with AudioRecord at "sample_rate" (mono, 16-bit), for at most
 * "speech_timeout" milliseconds of sound; stopListening writes the recording as a WAV file at
 * "asr_audio_path" and recognises it with Debian's pocketsphinx (pocketsphinx_continuous). Every
 * callback arrives on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SpeechRecognizer {
    /** No words were recognised in the recording. */
    private static final int NO_MATCH = 10118;
    /** The recording could not be written or the recognizer failed. */
    private static final int RECOGNIZER_FAILED = 20999;

    private static SpeechRecognizer sRecognizer;

    private final HashMap<String, String> mParams = new HashMap<>();
    private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
    private Handler mHandler;
    private RecognizerListener mListener;
    private AudioRecord mRecord;
    private Thread mThread;
    private int mRate;
    private volatile boolean mListening;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (sRecognizer == null) {
            sRecognizer = new SpeechRecognizer();
        }
        listener.onInit(0);
        return sRecognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return sRecognizer;
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return mParams.get(key);
    }

    public boolean isListening() {
        return mListening;
    }

    public int startListening(final RecognizerListener listener) {
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        // Parameters have no defaults here: if "sample_rate" or "speech_timeout" was never set,
        // parseInt or parseLong receives null and throws, whereas the cloud SDK falls back to
        // default values.
        mRate = Integer.parseInt(mParams.get("sample_rate"));
        final long maxBytes = Long.parseLong(mParams.get("speech_timeout")) * mRate * 2 / 1000;
        final byte[] buffer = new byte[mRate / 10 * 2];
        int minSize = AudioRecord.getMinBufferSize(mRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(buffer.length, minSize));
        mRecord.startRecording();
        mAudio.reset();
        mListening = true;
        mHandler.post(listener::onBeginOfSpeech);
        mThread = new Thread(() -> {
            // Reaching the "speech_timeout" length only ends the recording loop here. Unlike the
            // cloud SDK, which ends a session by itself, no onEndOfSpeech, result or error is sent
            // until stopListening is called.
            while (mListening && mAudio.size() < maxBytes) {
                int read = mRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                mAudio.write(buffer, 0, read);
                final byte[] data = Arrays.copyOf(buffer, read);
                mHandler.post(() -> listener.onVolumeChanged(volume(data), data));
            }
        });
        mThread.start();
        return 0;
    }

    public void stopListening() {
        byte[] pcm = endRecording();
        final RecognizerListener listener = mListener;
        mHandler.post(listener::onEndOfSpeech);
        String path = mParams.get("asr_audio_path");
        try {
            writeWav(new File(path).getAbsoluteFile(), pcm);
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", path)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line.trim());
                    }
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                postError(RECOGNIZER_FAILED, "pocketsphinx_continuous exited with " + exit);
            } else if (lines.isEmpty()) {
                postError(NO_MATCH, "no speech recognised");
            } else {
                for (int i = 0; i < lines.size(); i++) {
                    final RecognizerResult result = new RecognizerResult((i > 0 ? " " : "") + lines.get(i));
                    final boolean isLast = i == lines.size() - 1;
                    mHandler.post(() -> listener.onResult(result, isLast));
                }
            }
        } catch (IOException | InterruptedException e) {
            postError(RECOGNIZER_FAILED, e.toString());
        }
    }

    public void cancel() {
        if (mListening) {
            endRecording();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private byte[] endRecording() {
        mListening = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mRecord.stop();
        mRecord.release();
        return mAudio.toByteArray();
    }

    private void postError(int code, String description) {
        final RecognizerListener listener = mListener;
        mHandler.post(() -> listener.onError(new SpeechError(code, description)));
    }

    /** The loudest sample of the chunk, on a scale of 0 to 30. */
    private static int volume(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak * 30 / 32768;
    }

    private void writeWav(File file, byte[] pcm) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + pcm.length));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(mRate));
            out.writeInt(Integer.reverseBytes(mRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(pcm.length));
            out.write(pcm);
        }
    }
}
