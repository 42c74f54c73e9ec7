/*
 * Encodes WAV recordings as MP3 with jump3r, a Java port of LAME.
 */
package Lame;

import de.sciss.jump3r.Main;

import java.io.IOException;

public class LameUtil {

    public static void convertmp3(String wavPath, String mp3Path) throws IOException {
        new Main().run(new String[]{"--silent", wavPath, mp3Path});
    }
}
