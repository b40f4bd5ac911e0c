/*
 * Drives the PelmeTia midlet through GameRunner, from the main menu and the level list into level
 * 1 and on to the pause, results, game-over and activation screens, and checks the saved level
 * scores and the number of unlocked levels. Each test starts a fresh midlet after
 * GameRunner.clearSaved and ends it in tearDown. The level's private fields (player, room, map,
 * timeLeft, score, levelScore, running) are read and written by name through GameRunner.field and
 * setField. Tests that need exact moves use levelOneByHand, which stops the level's own timers so
 * that each step call is one render and one update.
 */
package PelmeTia;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.rennolix.efw.manager.EMidlet;

import unnamed.GameContext;
import unnamed.ImageStrip;
import unnamed.ImageWidget;
import unnamed.Label;
import unnamed.SettingEntry;
import unnamed.SoundManager;
import unnamed.SpriteManager;
import unnamed.TimerRegistry;

public class LevelTest {
    private PelmeTia midlet;
    /**
     * Graphics of an off-screen 240x320 image, so the tests can call render directly without
     * drawing to the display.
     */
    private Graphics g;

    @Before
    public void setUp() throws Exception {
        // Assertions such as "Best Score: 0" and a first-time level list rely on the saved state
        // being cleared before the midlet starts.
        GameRunner.clearSaved();
        midlet = GameRunner.start();
        g = Image.createImage(240, 320).getGraphics();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that restart the midlet reassign the field, so this stops whichever instance is
        // current.
        GameRunner.stop();
    }

    /**
     * The level list is shown under the screen name "gamescreen", the same name a running level
     * uses, so callers that enter a level wait for getCurrent to change before waiting for that
     * name again.
     */
    private void play() throws Exception {
        GameRunner.choose("play");
        GameRunner.waitForScreen("gamescreen");
    }

    private void save(String key, String value) {
        EMidlet.getInstance().getSettings().put(new SettingEntry(key, value));
    }

    /** Level 1 from the level list, then the pause menu over it; the test drives the level itself. */
    private LevelScreen levelOneByHand() throws Exception {
        play();
        // FIRE on the first list entry starts level 1; getCurrent is 0 while the list is shown.
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitFor(() -> GameContext.getInstance().getCurrent() == 1);
        GameRunner.waitForScreen("gamescreen");
        GameRunner.press(-6);
        GameRunner.waitForScreen("pausescreen");
        // With paused cleared and the timers cancelled, the pause menu stays the current screen
        // but nothing moves the level except step, and GameRunner.choose can still reach the
        // menu's resume and restart items.
        LevelScreen.paused = false;
        TimerRegistry.getInstance().cancelAll();
        return GameRunner.game();
    }

    /**
     * The key is held only across one render and one updateGame and released before the next call,
     * so each call applies the action once.
     */
    private void step(LevelScreen level, int action) throws Exception {
        int key = GameRunner.key(action);
        GameRunner.holdKey(key);
        level.render(g);
        level.updateGame();
        GameRunner.releaseKey(key);
        EMidlet.getInstance().getKeyStates();
    }

    /**
     * Stops as soon as done is true, so no step is taken if it already holds; after 60 steps the
     * final assertTrue fails the test instead of looping on.
     */
    private void stepUntil(LevelScreen level, int action, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 60 && !done.call(); i++) {
            step(level, action);
        }
        assertTrue(done.call());
    }

    /**
     * These helpers read private fields by name; the casts require player to be an ImageStrip, the
     * numbers to be int fields and map an int[][].
     */
    private static ImageStrip car(LevelScreen level) throws Exception {
        return (ImageStrip) GameRunner.field(level, "player");
    }

    private static int number(LevelScreen level, String name) throws Exception {
        return ((Integer) GameRunner.field(level, name)).intValue();
    }

    private static int[][] map(LevelScreen level) throws Exception {
        return (int[][]) GameRunner.field(level, "map");
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        // The score is 0 only because setUp cleared the saved data.
        assertEquals("Best Score: 0", ((Label) GameRunner.screen("mainmenuscreen").getWidget("bestscore")).getText());
        assertTrue(GameRunner.screen("mainmenuscreen").getWidget("logo") instanceof ImageWidget);
        assertNotNull(SpriteManager.getInstance().getSprite("menucar"));
        // waitFor rather than an assertion, since the music need not be playing at the moment
        // start returns.
        GameRunner.waitFor(() -> SoundManager.getInstance().isPlaying());
    }

    @Test
    public void playLoadsTheSavedScoresForTheLevelList() throws Exception {
        // Written before play; the assertions show the entry is in the loaded settings once the
        // level list appears.
        save("scorelevel1", "321");
        play();
        assertTrue(midlet.settings.loaded);
        assertEquals("321", midlet.settings.entries.get("scorelevel1"));
        assertEquals(0, GameContext.getInstance().getCurrent());
    }

    @Test
    public void theLevelListWrapsWithinTheUnlockedLevels() throws Exception {
        // With three levels unlocked, UP from the first entry wraps to the last one, so FIRE
        // starts level 3.
        midlet.unlockedLevels = 3;
        play();
        GameRunner.pressAction(Canvas.UP);
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitFor(() -> GameContext.getInstance().getCurrent() == 3);
        GameRunner.waitForScreen("gamescreen");
        assertEquals(3, number(GameRunner.game(), "level"));
    }

    @Test
    public void aLevelPastThreeOpensTheActivationScreenUnbought() throws Exception {
        // UP wraps to level 5, and a level past three without the purchase opens the activation
        // screen while getCurrent stays 0.
        midlet.unlockedLevels = 5;
        play();
        GameRunner.pressAction(Canvas.UP);
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitForScreen("activationscreen");
        assertEquals(0, GameContext.getInstance().getCurrent());
    }

    @Test
    public void drivingCollectsItemsThatStayGoneAfterLeavingTheRoom() throws Exception {
        LevelScreen level = levelOneByHand();
        ImageStrip car = car(level);
        // From the start position (50, 150) one DOWN step leaves the car at top 160, so a step
        // moves it 10 pixels.
        step(level, Canvas.DOWN);
        assertEquals(160, car.getTop());
        stepUntil(level, Canvas.DOWN, () -> number(level, "room") == 1);
        int time = number(level, "timeLeft");
        int score = number(level, "score");
        // Tile [10][3] of room 1 holds 2 (see MoveRecorderTest) until the car takes it; it then
        // reads 31, and the pickup adds 5 to timeLeft and 18 to score.
        stepUntil(level, Canvas.DOWN, () -> map(level)[10][3] == 31);
        assertEquals(time + 5, number(level, "timeLeft"));
        assertEquals(score + 18, number(level, "score"));
        // Going on to room 2 and back checks that the edited room was kept when it was left.
        stepUntil(level, Canvas.DOWN, () -> number(level, "room") == 2);
        stepUntil(level, Canvas.UP, () -> number(level, "room") == 1);
        assertEquals(31, map(level)[10][3]);
    }

    @Test
    public void wallsStopTheCar() throws Exception {
        LevelScreen level = levelOneByHand();
        // Starting at left 50, three steps bring the car to 20 at 10 pixels each; the other five
        // are blocked, and top stays at the start value 150.
        for (int i = 0; i < 8; i++) {
            step(level, Canvas.LEFT);
        }
        assertEquals(20, car(level).getLeft());
        assertEquals(150, car(level).getTop());
    }

    @Test
    public void aFiveTileGivesDoubleTimeAndFourTimesTheScore() throws Exception {
        LevelScreen level = levelOneByHand();
        // Tile value 5 is written where the first DOWN step from (50, 150) lands; it becomes 31
        // like a taken item and gives twice the time and four times the score of the room 1 item:
        // 5 × 2 = 10 and 18 × 4 = 72 from a score of 0.
        map(level)[12][4] = 5;
        int time = number(level, "timeLeft");
        step(level, Canvas.DOWN);
        assertEquals(31, map(level)[12][4]);
        assertEquals(time + 10, number(level, "timeLeft"));
        assertEquals(72, number(level, "score"));
    }

    @Test
    public void reachingTheBannerSavesTheScoreAndFireStartsTheNextLevel() throws Exception {
        LevelScreen level = levelOneByHand();
        ImageStrip car = car(level);
        // The route goes down through rooms 1 to 3, down and right inside room 3, then back up
        // through rooms 2 and 1 until the level stops running at the banner.
        for (int room = 1; room <= 3; room++) {
            final int next = room;
            stepUntil(level, Canvas.DOWN, () -> number(level, "room") == next);
        }
        stepUntil(level, Canvas.DOWN, () -> car.getTop() >= 190);
        stepUntil(level, Canvas.RIGHT, () -> car.getLeft() >= 160);
        stepUntil(level, Canvas.UP, () -> number(level, "room") == 2);
        stepUntil(level, Canvas.UP, () -> number(level, "room") == 1);
        stepUntil(level, Canvas.UP, () -> !((Boolean) GameRunner.field(level, "running")).booleanValue());
        int levelScore = number(level, "levelScore");
        assertTrue(levelScore > 0);
        Image results = Image.createImage(240, 320);
        level.render(results.getGraphics());
        // A 100x10 block at (5, 5) of the results frame must hold at least one black pixel, taken
        // as the written score.
        int[] caption = new int[100 * 10];
        results.getRGB(caption, 0, 100, 5, 5, 100, 10);
        assertTrue("the score is written on the results screen", java.util.Arrays.stream(caption).anyMatch(p -> (p & 0xffffff) == 0));
        assertEquals(String.valueOf(levelScore), midlet.getSettings().get("scorelevel1"));

        // Resumes from the pause menu that levelOneByHand left open; FIRE on the results then
        // starts level 2 and raises unlockedLevels to 2.
        GameRunner.choose("resume");
        Thread.sleep(1500);
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitFor(() -> GameContext.getInstance().getCurrent() == 2);
        GameRunner.waitForScreen("gamescreen");
        assertEquals(2, midlet.unlockedLevels);

        // After a restart both the unlocked count and the level score come back from the saved
        // settings once play loads them.
        GameRunner.stop();
        midlet = GameRunner.start();
        play();
        assertEquals(2, midlet.unlockedLevels);
        assertEquals(String.valueOf(levelScore), midlet.settings.entries.get("scorelevel1"));
    }

    @Test
    public void timeUpEndsOnTheGameOverScreenWithTheTotal() throws Exception {
        play();
        // Saved after play, with the level list already shown; the game-over total 100 is 60 + 40.
        save("scorelevel1", "60");
        save("scorelevel2", "40");
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitFor(() -> GameContext.getInstance().getCurrent() == 1);
        GameRunner.waitForScreen("gamescreen");
        // A negative timeLeft is enough for the running level to end on the game-over screen.
        GameRunner.setField(GameRunner.game(), "timeLeft", Integer.valueOf(-4));
        GameRunner.waitForScreen("gameoverscreen");
        assertEquals("100", ((Label) GameRunner.screen("gameoverscreen").getWidget("score")).getText());

        // New game returns to the level list, so getCurrent is 0 again.
        GameRunner.choose("newgame");
        GameRunner.waitForScreen("gamescreen");
        assertEquals(0, GameContext.getInstance().getCurrent());
    }

    @Test
    public void pauseStopsTheClockAndTheMenuResumesRestartsOrLeaves() throws Exception {
        play();
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitFor(() -> GameContext.getInstance().getCurrent() == 1);
        GameRunner.waitForScreen("gamescreen");
        LevelScreen level = GameRunner.game();
        // Moved off the start position so resume can be told from restart: resume keeps (60, 160),
        // restart puts the car back at (50, 150).
        car(level).placeAt(60, 160);
        GameRunner.press(-6);
        GameRunner.waitForScreen("pausescreen");
        // While paused, timeLeft must not change over 1.3 seconds; after resume it must drop.
        int time = number(level, "timeLeft");
        Thread.sleep(1300);
        assertEquals(time, number(level, "timeLeft"));

        GameRunner.choose("resume");
        GameRunner.waitForScreen("gamescreen");
        assertEquals(60, car(level).getLeft());
        GameRunner.waitFor(() -> number(level, "timeLeft") < time);

        GameRunner.press(-6);
        GameRunner.waitForScreen("pausescreen");
        GameRunner.choose("restart");
        GameRunner.waitForScreen("gamescreen");
        assertEquals(50, car(level).getLeft());
        assertEquals(150, car(level).getTop());

        GameRunner.press(-6);
        GameRunner.waitForScreen("pausescreen");
        GameRunner.choose("menu");
        GameRunner.waitForScreen("mainmenuscreen");
    }

    @Test
    public void theScoreIsCountedOnceWhileTheGameOverImageShows() throws Exception {
        LevelScreen level = levelOneByHand();
        // 90 × 10 − 2 × 12 + 7 × 9 = 900 − 24 + 63 = 939; the second render must not add that
        // amount again.
        GameRunner.setField(level, "score", Integer.valueOf(90));
        GameRunner.setField(level, "timeLeft", Integer.valueOf(-2));
        level.render(g);
        level.render(g);
        assertEquals(90 * 10 - 2 * 12 + 7 * 9, number(level, "levelScore"));

        // Restart from the pause menu zeroes score, levelScore and totalTimeLeft.
        GameRunner.choose("restart");
        GameRunner.waitForScreen("gamescreen");
        assertEquals(0, number(level, "score"));
        assertEquals(0, number(level, "levelScore"));
        assertEquals(0, number(level, "totalTimeLeft"));
    }

    @Test
    public void onlyTheBestLevelScoreIsKept() throws Exception {
        // saveLevelScore is private and static (invoked on null) with the level and the score; 300
        // after 500 leaves "500" under scorelevel4.
        Method save = LevelScreen.class.getDeclaredMethod("saveLevelScore", int.class, int.class);
        save.setAccessible(true);
        save.invoke(null, Integer.valueOf(4), Integer.valueOf(500));
        save.invoke(null, Integer.valueOf(4), Integer.valueOf(300));
        assertEquals("500", midlet.getSettings().get("scorelevel4"));
    }
}
