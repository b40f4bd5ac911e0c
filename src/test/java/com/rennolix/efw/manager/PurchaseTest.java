/*
 * Tests the game with the unlock purchase paid: setUp sets the SMS stub to paid, buys on the
 * activation screen and waits for "buy_ok". One test checks the saved activation entry and that
 * level 5 then plays; the other finishes level 10 and checks the you-win screen and the saved
 * total.
 */
package com.rennolix.efw.manager;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import PelmeTia.GameRunner;
import PelmeTia.LevelScreen;
import PelmeTia.PelmeTia;
import unnamed.GameContext;
import unnamed.ImageStrip;
import unnamed.Label;
import unnamed.SettingEntry;
import unnamed.SettingsStore;

/**
 * The purchase paid for; in a JVM of its own, so no other test starts bought.
 */
public class PurchaseTest {
    private PelmeTia midlet;

    @Before
    public void setUp() throws Exception {
        GameRunner.clearSaved();
        // Reset before start so the send count and the paid flag begin fresh; paid is set before
        // "buy" is chosen.
        Connection.reset();
        midlet = GameRunner.start();
        Connection.setPaid(true);
        GameRunner.choose("unlock");
        GameRunner.waitForScreen("activationscreen");
        GameRunner.choose("buy");
        GameRunner.waitFor(() -> "buy_ok".equals(((Label) GameRunner.screen("activationscreen").getWidget("buyinfo")).getText()));
    }

    @After
    public void tearDown() throws Exception {
        GameRunner.stop();
    }

    /** Plays the level at the bottom of the list (wrapping up from the first). */
    private LevelScreen playLastUnlockedLevel(int level) throws Exception {
        // Set before the level list is reopened so UP from the first entry wraps to this level;
        // back leaves the activation screen that setUp left open.
        midlet.unlockedLevels = level;
        GameRunner.choose("back");
        GameRunner.waitForScreen("mainmenuscreen");
        GameRunner.choose("play");
        // The level list shares the "gamescreen" name with a running level, hence the second wait
        // after getCurrent changes.
        GameRunner.waitForScreen("gamescreen");
        GameRunner.pressAction(Canvas.UP);
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitFor(() -> GameContext.getInstance().getCurrent() == level);
        GameRunner.waitForScreen("gamescreen");
        return GameRunner.game();
    }

    @Test
    public void aPaidPurchaseIsSavedAndOpensTheLevelsPastThree() throws Exception {
        assertEquals(1, Activation.getInstance().getState());
        // The store is opened under the game's record name, read for the "activation" entry and
        // committed before the value is checked.
        SettingsStore.getInstance().open(midlet.getGameRecName());
        SettingEntry saved = SettingsStore.getInstance().find("activation");
        SettingsStore.getInstance().commit();
        assertEquals("1", saved.getValue());
        // Level 5 now starts a level rather than the activation screen it opens unbought in
        // LevelTest.
        assertEquals(5, ((Integer) GameRunner.field(playLastUnlockedLevel(5), "level")).intValue());
    }

    @Test
    public void finishingLevelTenOpensTheYouWinScreenAndSavesTheTotal() throws Exception {
        LevelScreen level = playLastUnlockedLevel(10);
        // Instead of driving there, the banner is shown, atExit set and the player placed on the
        // banner; the level's own timer then ends it.
        ImageStrip banner = (ImageStrip) GameRunner.field(level, "levelBanner");
        banner.setShown(true);
        GameRunner.setField(level, "atExit", Boolean.TRUE);
        ((ImageStrip) GameRunner.field(level, "player")).placeAt(banner.getLeft(), banner.getTop());
        GameRunner.waitFor(() -> !((Boolean) GameRunner.field(level, "running")).booleanValue());
        // The same 1.5 s wait precedes FIRE after a finished level in LevelTest; FIRE here leads
        // to the you-win screen, level 10 being the last.
        Thread.sleep(1500);
        GameRunner.pressAction(Canvas.FIRE);
        GameRunner.waitForScreen("youwinscreen");
        // The you-win label and the gamescore0 entry must both equal the value saved under
        // scorelevel10.
        String total = midlet.getSettings().get("scorelevel10");
        assertEquals(total, ((Label) GameRunner.screen("youwinscreen").getWidget("score")).getText());
        assertEquals(total, midlet.getSettings().get("gamescore0"));
    }
}
