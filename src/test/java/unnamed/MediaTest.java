package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MediaTest {

    @Test
    public void theLoadersAskForThePlayerTypeOfTheFileExtension() {
        SoundManager sounds = SoundManager.getInstance();
        VideoManager videos = VideoManager.getInstance();
        assertEquals("audio/midi", SoundManager.getMimeType(sounds, SoundManager.getExtension(sounds, "/snd/menu.mid")));
        assertEquals("audio/x-wav", SoundManager.getMimeType(sounds, SoundManager.getExtension(sounds, "/snd/hit.WAV")));
        assertEquals("video/3gpp", VideoManager.getMimeType(videos, VideoManager.getExtension(videos, "/video/intro.3gp")));
    }
}
