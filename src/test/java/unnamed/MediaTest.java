/*
 * Checks that SoundManager and VideoManager pick the player type from the file extension, and that
 * a preload of missing files still counts each one off pending. The loaders work in the
 * background, so the second test polls pending instead of asserting at once.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MediaTest {

    @Test
    public void theLoadersAskForThePlayerTypeOfTheFileExtension() {
        SoundManager sounds = SoundManager.getInstance();
        VideoManager videos = VideoManager.getInstance();
        assertEquals("audio/midi", SoundManager.getMimeType(sounds, SoundManager.getExtension(sounds, "/snd/menu.mid")));
        // The upper-case extension .WAV still maps to audio/x-wav.
        assertEquals("audio/x-wav", SoundManager.getMimeType(sounds, SoundManager.getExtension(sounds, "/snd/hit.WAV")));
        assertEquals("video/3gpp", VideoManager.getMimeType(videos, VideoManager.getExtension(videos, "/video/intro.3gp")));
    }

    @Test
    public void aMissingFileIsCountedOffAndTheLoaderGoesOnToTheNext() throws Exception {
        VideoManager videos = VideoManager.getInstance();
        SoundManager sounds = SoundManager.getInstance();
        videos.preload(new String[] {"/video/intro.3gp", "/video/outro.3gp"});
        sounds.preload(new String[] {"/snd/none.mid"});
        // Polls for at most 100 × 20 ms = 2 s until both counts reach 0.
        for (int i = 0; i < 100 && videos.pending + sounds.pending != 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, videos.pending);
        assertEquals(0, sounds.pending);
    }
}
