/*
 * Tests the menus that reach outside the level: settings, sound, score submission to a local score
 * server, the unpaid purchase, links, exit and reset. The ScoreServer stub runs once for the
 * class, and every MicroEmulator Message text is collected in requested, where link openings show
 * up. Each test clears saved data, resets the SMS stub and starts a fresh midlet; tests that end
 * the midlet start a new one so tearDown has one to stop.
 */
package com.rennolix.efw.manager;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.cldc.sms.Connection;

import PelmeTia.GameRunner;
import PelmeTia.PelmeTia;
import stubs.ScoreServer;
import unnamed.ActionItem;
import unnamed.CheckBox;
import unnamed.ChoiceItem;
import unnamed.Label;
import unnamed.Localization;
import unnamed.SettingEntry;
import unnamed.SoundManager;
import unnamed.SpriteManager;

public class ServicesTest {
    /**
     * Vector because the listener adds from whichever thread reports the message; the links test
     * clears it before each link.
     */
    private static final Vector<String> requested = new Vector<String>();
    private PelmeTia midlet;

    @BeforeClass
    public static void startServer() throws Exception {
        ScoreServer.start(GameRunner.SCORE_PORT);
        // Registered once for the class, so texts from every test land in the same list.
        Message.addListener((level, title, text, cause) -> requested.add(text));
    }

    @AfterClass
    public static void stopServer() {
        ScoreServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        GameRunner.clearSaved();
        Connection.reset();
        midlet = GameRunner.start();
    }

    @After
    public void tearDown() throws Exception {
        GameRunner.stop();
    }

    private ChoiceItem choice(String name) {
        return (ChoiceItem) GameRunner.screen("settingsscreen").getWidget(name);
    }

    /** Moves the focus to the item and changes its option once to the right. */
    private void changeRight(String item) throws Exception {
        // Moves down from the current focus; focus stays where the last call left it, so a second
        // changeRight("volume") presses no DOWN, only RIGHT.
        while (!choice(item).focused) {
            GameRunner.pressAction(Canvas.DOWN);
        }
        GameRunner.pressAction(Canvas.RIGHT);
    }

    private Label label(String screen, String name) {
        return (Label) GameRunner.screen(screen).getWidget(name);
    }

    private void typeName(String name) throws Exception {
        GameRunner.choose("name");
        // Choosing "name" makes a TextBox the current Displayable; its first command, read through
        // the private getCommands, is fired as if pressed.
        TextBox box = (TextBox) Display.getDisplay(midlet).getCurrent();
        box.setString(name);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command ok = (Command) ((Vector<?>) commands.invoke(box)).elementAt(0);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(ok, box);
        // Gives the command time to be handled before the next step.
        Thread.sleep(100);
    }

    private boolean ended() throws Exception {
        // Reads the midlet's private running flag; false once it has ended.
        return !((Boolean) GameRunner.field(midlet, "running")).booleanValue();
    }

    @Test
    public void settingsAreAppliedSavedAndRestoredAfterARestart() throws Exception {
        GameRunner.choose("settings");
        GameRunner.waitForScreen("settingsscreen");
        // After two presses the volume index is 2: the sound manager holds 33 and the saved value
        // is the index as text, "2".
        changeRight("volume");
        changeRight("volume");
        assertEquals(33, ((Integer) GameRunner.field(SoundManager.getInstance(), "volume")).intValue());
        // One press moves the language to "de", saved as index "1", and the main menu's play
        // caption is relabeled to the lookup in that language.
        changeRight("language");
        assertEquals("de", Localization.language);
        ActionItem play = (ActionItem) GameRunner.screen("mainmenuscreen").getWidget("play");
        assertEquals(Localization.lookup("menu_play"), GameRunner.field(play, "caption"));
        assertEquals("2", midlet.getSettings().get("volume"));
        assertEquals("1", midlet.getSettings().get("language"));

        GameRunner.stop();
        // Set back to "en" so that "de" after the restart can only come from the saved setting.
        Localization.language = "en";
        midlet = GameRunner.start();
        assertEquals("de", Localization.language);
        assertEquals(2, choice("volume").getSelectedIndex());

        GameRunner.choose("settings");
        GameRunner.waitForScreen("settingsscreen");
        // Reset settings removes the saved language entry.
        GameRunner.choose("reset_settings");
        assertNull(midlet.getSettings().get("language"));
    }

    @Test
    public void soundOffSilencesTheMusicAndOnBringsItBack() throws Exception {
        GameRunner.waitFor(() -> SoundManager.getInstance().isPlaying());
        GameRunner.choose("settings");
        GameRunner.waitForScreen("settingsscreen");
        // Index 0 is sound on; one RIGHT turns the music off and saves "1", another RIGHT brings
        // it back.
        assertEquals(0, choice("sound").getSelectedIndex());
        changeRight("sound");
        assertFalse(SoundManager.getInstance().isPlaying());
        assertEquals("1", midlet.getSettings().get("sound"));
        GameRunner.pressAction(Canvas.RIGHT);
        GameRunner.waitFor(() -> SoundManager.getInstance().isPlaying());
    }

    @Test
    public void submittingANameSendsTheScoreAndShowsTheServersReply() throws Exception {
        GameRunner.choose("scores");
        GameRunner.waitForScreen("scorescreen");
        // The request count is read after typing, so the assertion counts only the submit.
        typeName("Ann");
        int before = ScoreServer.getRequestCount();
        GameRunner.choose("submit");
        // "1001:10:Ann:0:0:2:1:1:0" encoded
        GameRunner.waitFor(() -> "Score received (23 bytes)".equals(label("scorescreen", "reply").getText()));
        // the first address is dead: the second one answered
        assertEquals(before + 1, ScoreServer.getRequestCount());

        // "1001:10:0:Ann" encoded, from the saved high score
        GameRunner.choose("top");
        // The reply label shows the server's text for the high-score query.
        GameRunner.waitFor(() -> "Top scores: 13 bytes received".equals(label("scorescreen", "reply").getText()));
    }

    @Test
    public void anEmptyNameSendsNothing() throws Exception {
        GameRunner.choose("scores");
        GameRunner.waitForScreen("scorescreen");
        // A name of spaces counts as empty: within 500 ms no request reaches the server.
        typeName("  ");
        int before = ScoreServer.getRequestCount();
        GameRunner.choose("submit");
        Thread.sleep(500);
        assertEquals(before, ScoreServer.getRequestCount());
    }

    @Test
    public void buyingUnpaidRetriesThenTellsThePlayerItFailed() throws Exception {
        // Unpaid, the stub refuses every send; the game tries three times, shows "buy_failed" and
        // the activation state stays 0.
        GameRunner.choose("unlock");
        GameRunner.waitForScreen("activationscreen");
        GameRunner.choose("buy");
        GameRunner.waitFor(() -> "buy_failed".equals(label("activationscreen", "buyinfo").getText()));
        assertEquals(3, Connection.getSendCount());
        assertEquals("UNLOCK 1001", Connection.getLastText());
        assertEquals(0, Activation.getInstance().getState());
    }

    @Test
    public void linksAskThePhoneToOpenTheAddressAndEndTheGame() throws Exception {
        // Each row gives the screen item to open first (null when the link is on the main menu),
        // the link item, and text the requested address must contain.
        String[][] links = {{"share", "facebook", "facebook.com"}, {"share", "site", "gamestudio.example"}, {null, "moregames", "gameid=1001"}};
        for (int i = 0; i < links.length; i++) {
            if (links[i][0] != null) {
                GameRunner.choose(links[i][0]);
                GameRunner.waitForScreen("sharescreen");
            }
            // Cleared just before the link so exactly one new message is expected.
            requested.clear();
            GameRunner.choose(links[i][1]);
            GameRunner.waitFor(() -> ended());
            String url = links[i][2];
            GameRunner.waitFor(() -> requested.size() == 1 && requested.get(0).contains(url));
            // Each link ends the midlet, so a new one is started for the next row; tearDown stops
            // the last.
            midlet = GameRunner.start();
        }
    }

    @Test
    public void exitEndsTheGameWithTheSettingsKept() throws Exception {
        // A saved lastlevel of "4" survives exit and gives four unlocked levels after the restart.
        midlet.getSettings().put(new SettingEntry("lastlevel", "4"));
        GameRunner.choose("exit");
        GameRunner.waitFor(() -> ended());
        midlet = GameRunner.start();
        assertEquals(4, midlet.unlockedLevels);
    }

    @Test
    public void resetRemovesTheSavedLevelScores() throws Exception {
        // Reset removes the level scores from the settings.
        midlet.getSettings().put(new SettingEntry("scorelevel1", "100"));
        GameRunner.choose("reset");
        assertNull(midlet.getSettings().get("scorelevel1"));
    }

    @Test
    public void menuItemsRelabelSwitchScreensAndDriveTheAnimation() throws Exception {
        // DOWN moves the focus from play to settings, and the hint label changes to that item's
        // hint.
        GameRunner.pressAction(Canvas.DOWN);
        assertEquals("hint_settings", label("mainmenuscreen", "hint").getText());
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitForScreen("settingsscreen");
        CheckBox off = (CheckBox) GameRunner.screen("settingsscreen").getWidget("anim_off");
        // The chosen box is checked in place (the same widget object), its partner anim_on is
        // cleared, and the menu car sprite is hidden.
        GameRunner.choose("anim_off");
        assertTrue(off.isChecked());
        assertSame(off, GameRunner.screen("settingsscreen").getWidget("anim_off"));
        assertFalse(((CheckBox) GameRunner.screen("settingsscreen").getWidget("anim_on")).isChecked());
        assertFalse((Boolean) GameRunner.field(SpriteManager.getInstance().getSprite("menucar"), "visible"));
        GameRunner.choose("anim_fast");
        // The fast option sets the sprite manager's animation time to 80.
        assertEquals(80, ((Integer) GameRunner.field(SpriteManager.getInstance(), "animationTime")).intValue());
    }
}
