/*
 * Exercises the ChatSpeaker module through the game's JSON calls: recording from a fake microphone
 * to a WAV file and getting the recognised text, silence, cancelling, recognizer parameters, and
 * WAV to MP3 conversion. Speech and test tones are made with the espeak-ng and sox command-line
 * tools, which must be on the path. Each call idles the main looper so that posted work has run
 * before the messages sent to the game are checked.
 */
package com.dravirel.xldl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.SpeechRecognizer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAudioRecord;

public class ChatSpeakerTest extends LaunchedGame {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds {"module":"ChatSpeaker","func":...} with rest spliced in before the closing brace, so
     * rest must be empty or start with a comma. Returns the last message sent to the game, or null
     * if none has been sent.
     */
    private String call(String func, String rest) {
        game.GameCallInto("{\"module\":\"ChatSpeaker\",\"func\":\"" + func + "\"" + rest + "}");
        shadowOf(Looper.getMainLooper()).idle();
        return sent().isEmpty() ? null : sent().get(sent().size() - 1);
    }

    /** Spoken words as the microphone gives them: 16 kHz, mono, 16-bit. */
    private static byte[] speech(String words) throws Exception {
        // The words travel as the shell's $0 rather than being pasted into the command text, and
        // sox turns espeak's WAV into raw 16 kHz mono signed 16-bit samples with no header.
        Process speak = new ProcessBuilder("sh", "-c", "espeak-ng --stdout \"$0\""
                + " | sox -t wav - -t raw -r 16000 -c 1 -b 16 -e signed-integer -", words).start();
        return speak.getInputStream().readAllBytes();
    }

    @Test
    public void spokenWordsComeBackAsText() throws Exception {
        byte[] words = speech("hello world");
        ByteArrayInputStream microphone = new ByteArrayInputStream(words);
        // The shadowed recorder reads from the byte stream, which returns -1 once every sample has
        // been consumed.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                return microphone.read(data, offset, size);
            }
        });
        String audioPath = folder.getRoot() + "/voice/chat.wav";
        call("StartRecord", ",\"audioPath\":\"" + audioPath + "\"");
        // Waits until the recorder has taken every byte, so StopRecord does not cut the speech
        // short.
        while (microphone.available() > 0) {
            Thread.sleep(10);
        }
        String result = call("StopRecord", "");
        // End of speech arrives with empty data, and the result must start with a word character,
        // that is, with some recognised text.
        assertTrue(sent().contains("ChatSpeaker/onEndOfSpeech/"));
        assertTrue(result, result.matches("ChatSpeaker/onResultOfSpeech/\\w.*"));
        byte[] wav = Files.readAllBytes(new File(audioPath).toPath());
        assertEquals("RIFF", new String(wav, 0, 4));
        // A WAV file has a 44-byte header, after which the samples must be exactly the bytes that
        // were fed in.
        assertArrayEquals(words, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void silenceEndsTheSpeech() {
        call("StartRecord", ",\"audioPath\":\"" + folder.getRoot() + "/silence.wav\"");
        assertEquals("ChatSpeaker/onEndOfSpeech/no speech recognised", call("StopRecord", ""));
    }

    @Test
    public void cancelAndAMissingAudioPathSendNothing() {
        call("StartRecord", ",\"audioPath\":\"" + folder.getRoot() + "/cancelled.wav\"");
        call("CancelRecord", "");
        // After a cancel, a StartRecord that lacks audioPath must not start listening, and the
        // later StopRecord must send nothing at all.
        call("StartRecord", "");
        assertFalse(SpeechRecognizer.getRecognizer().isListening());
        call("StopRecord", "");
        assertTrue(sent().isEmpty());
        assertFalse(new File(folder.getRoot(), "cancelled.wav").exists());
    }

    @Test
    public void languageAndParameters() {
        // "cantonese" is expected to become the zh_cn language with a cantonese accent.
        // "SetParamter" is the func name as the module spells it, and the value passes through as
        // a string.
        call("SetLanguage", ",\"language\":\"cantonese\"");
        call("SetParamter", ",\"key\":\"vad_eos\",\"value\":\"5000\"");
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        assertEquals("zh_cn", recognizer.getParameter("language"));
        assertEquals("cantonese", recognizer.getParameter("accent"));
        assertEquals("5000", recognizer.getParameter("vad_eos"));
    }

    @Test
    public void convertMakesAnMp3() throws Exception {
        File wav = new File(folder.getRoot(), "tone.wav");
        // One second of a 440 Hz sine at the microphone format; waitFor makes sure the file is
        // complete before Convert reads it.
        new ProcessBuilder("sox", "-n", "-r", "16000", "-c", "1", "-b", "16", wav.getPath(), "synth", "1", "sine", "440")
                .start().waitFor();
        File mp3 = new File(folder.getRoot(), "tone.mp3");
        call("Convert", ",\"wavPath\":\"" + wav + "\",\"mp3Path\":\"" + mp3 + "\"");
        byte[] head = Arrays.copyOf(Files.readAllBytes(mp3.toPath()), 3);
        // An MP3 starts with an ID3 tag or with a frame sync: 0xFF followed by a byte whose top
        // three bits are set.
        assertTrue(new String(head).equals("ID3") || (head[0] == (byte) 0xFF && (head[1] & 0xE0) == 0xE0));
        assertEquals(Collections.singletonList("Convert Finished!!!"), logs("Lame"));

        // A missing input adds no second "Convert Finished!!!" log; instead the third GameCallInto
        // log entry names the missing file.
        call("Convert", ",\"wavPath\":\"" + folder.getRoot() + "/none.wav\",\"mp3Path\":\"" + mp3 + "\"");
        assertEquals(Collections.singletonList("Convert Finished!!!"), logs("Lame"));
        assertTrue(logs("GameCallInto").get(2).contains("none.wav"));
    }
}
