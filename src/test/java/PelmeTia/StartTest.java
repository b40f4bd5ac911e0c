package PelmeTia;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Label;
import unnamed.ImageWidget;
import unnamed.SoundManager;
import unnamed.SpriteManager;

public class StartTest {
    @Before
    public void setUp() throws Exception {
        GameRunner.clearSaved();
        GameRunner.start();
    }

    @After
    public void tearDown() throws Exception {
        GameRunner.stop();
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        assertEquals("Best Score: 0", ((Label) GameRunner.screen("mainmenuscreen").getWidget("bestscore")).getText());
        assertTrue(GameRunner.screen("mainmenuscreen").getWidget("logo") instanceof ImageWidget);
        assertNotNull(SpriteManager.getInstance().getSprite("menucar"));
        GameRunner.waitFor(() -> SoundManager.getInstance().isPlaying());
    }
}
