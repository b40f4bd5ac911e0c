/*
 * Turns a named action with a text argument into an effect on the game, its screens, sound,
 * settings or network, on behalf of the object that fired it. A handler is built with that object,
 * an action name and an argument, and execute maps the name through actionCodes to a code and runs
 * the matching case. Most arguments are '|'-separated fields split by PelmeTia.MoveRecorder.split,
 * usually a screen name first and a widget name second, both looked up through ScreenManager.
 * Loading actions reset the loading bar and shared midlet state, then queue a task on ImageCache.
 * Score actions encrypt a colon-joined payload, build one request per base URL and pass them to
 * sendRequest, which starts a SubmitScoreTask at index 0.
 */
package com.rennolix.efw.manager;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;

import unnamed.ByteCipher;
import unnamed.CheckBox;
import unnamed.ChoiceItem;
import unnamed.ActionItem;
import unnamed.GameContext;
import unnamed.ImageCache;
import unnamed.Label;
import unnamed.Localization;
import unnamed.ProgressBar;
import unnamed.ResourceLoader;
import unnamed.Screen;
import unnamed.ScreenManager;
import unnamed.SettingEntry;
import unnamed.SettingsStore;
import unnamed.SoundManager;
import unnamed.Sprite2;
import unnamed.SpriteManager;
import unnamed.TextField;
import unnamed.TextRenderer;
import unnamed.Widget;

public final class ActionHandler {

    /**
     * Ad settings, rebuilt from scratch on each path that calls destroyApp and then handed to a
     * new VservManager; being static, a later exit replaces the earlier table.
     */
    static Hashtable configHashTable;

    /**
     * Codes 0x0f, 0x10 and 0x12 carry no name, so no key in actionCodes maps to them.
     */
    final static int START = 0x00;
    final static int RESUME = 0x01;
    final static int OPENMENU = 0x02;
    final static int EXIT = 0x03;
    final static int SETCURRENTLEVEL = 0x04;
    final static int RESTARTLEVEL = 0x05;
    final static int RESTARTGAME = 0x06;
    final static int MOREGAMES = 0x07;
    final static int OPENURL = 0x08;
    final static int CHANGESCREENTO = 0x09;
    final static int SETLABELTEXT = 0x0a;
    final static int SETANIMATIONENABLED = 0x0b;
    final static int SETANIMATIONTIME = 0x0c;
    final static int SUBMITSCORE = 0x0d;
    final static int GETTOPSCORES = 0x0e;

    final static int CHANGELANGUAGE = 0x11;

    final static int SETSOUND = 0x13;
    final static int PLAYSOUND = 0x14;
    final static int GETSOUNDSTATE = 0x15;
    final static int SETSCORETEXT = 0x16;
    final static int SETVOLUME = 0x17;
    final static int ADDSETTING = 0x18;
    final static int REMOVESETTING = 0x19;
    final static int GETSETTINGTO = 0x1a;
    final static int GETCURRENTSCORE = 0x1b;
    final static int ROUTEACTION = 0x1c;
    final static int SETSELECTED = 0x1d;
    final static int BUY = 0x1e;
    final static int SHARE = 0x1f;

    final static int RESETALLLEVELS = 0x20;
    final static int SETIMAGE = 0x21;
    /**
     * Maps each action name string, matched case-sensitively, to its boxed code; it is filled once
     * when the class loads and read by execute.
     */
    private static final Hashtable actionCodes;

    static {
        actionCodes = new Hashtable();
        actionCodes.put("START", new Integer(START));
        actionCodes.put("RESUME", new Integer(RESUME));
        actionCodes.put("OPENMENU", new Integer(OPENMENU));
        actionCodes.put("EXIT", new Integer(EXIT));
        actionCodes.put("SETCURRENTLEVEL", new Integer(SETCURRENTLEVEL));
        actionCodes.put("RESTARTLEVEL", new Integer(RESTARTLEVEL));
        actionCodes.put("RESTARTGAME", new Integer(RESTARTGAME));
        actionCodes.put("MOREGAMES", new Integer(MOREGAMES));
        actionCodes.put("OPENURL", new Integer(OPENURL));
        actionCodes.put("CHANGESCREENTO", new Integer(CHANGESCREENTO));
        actionCodes.put("SETLABELTEXT", new Integer(SETLABELTEXT));

        actionCodes.put("SETANIMATIONENABLED", new Integer(SETANIMATIONENABLED));
        actionCodes.put("SETANIMATIONTIME", new Integer(SETANIMATIONTIME));
        actionCodes.put("SUBMITSCORE", new Integer(SUBMITSCORE));
        actionCodes.put("GETTOPSCORES", new Integer(GETTOPSCORES));


        actionCodes.put("CHANGELANGUAGE", new Integer(CHANGELANGUAGE));

        actionCodes.put("SETSOUND", new Integer(SETSOUND));
        actionCodes.put("PLAYSOUND", new Integer(PLAYSOUND));
        actionCodes.put("GETSOUNDSTATE", new Integer(GETSOUNDSTATE));

        actionCodes.put("SETSCORETEXT", new Integer(SETSCORETEXT));

        actionCodes.put("SETVOLUME", new Integer(SETVOLUME));

        actionCodes.put("ADDSETTING", new Integer(ADDSETTING));
        actionCodes.put("REMOVESETTING", new Integer(REMOVESETTING));
        actionCodes.put("GETSETTINGTO", new Integer(GETSETTINGTO));
        actionCodes.put("GETCURRENTSCORE", new Integer(GETCURRENTSCORE));

        actionCodes.put("ROUTEACTION", new Integer(ROUTEACTION));
        actionCodes.put("SETSELECTED", new Integer(SETSELECTED));

        actionCodes.put("BUY", new Integer(BUY));
        actionCodes.put("SHARE", new Integer(SHARE));

        actionCodes.put("RESETALLLEVELS", new Integer(RESETALLLEVELS));
        actionCodes.put("SETIMAGE", new Integer(SETIMAGE));
    }

    /**
     * The object that fired the action; CHANGELANGUAGE, SETSOUND and ADDSETTING read it as a
     * ChoiceItem, and ROUTEACTION sets it to the routed ActionItem in the handler it registers.
     */
    private Object target;
    private String actionName;
    /**
     * Raw argument text; it is not final because OPENMENU writes its default screen name back into
     * it.
     */
    String actionArg;

    /**
     * Only stores the three values; no parsing or lookup happens until execute.
     */
    public ActionHandler(Object target, String actionName, String actionArg) {
        this.target = target;
        this.actionName = actionName;
        this.actionArg = actionArg;
    }

    /**
     * Runs on the caller's thread; OPENMENU and RESTARTGAME sleep that thread for 50 ms.
     */
    public final void execute() {
        // actionName must be a key of actionCodes: an unknown name gives null, and unboxing it
        // throws NullPointerException before any case runs.
        int executedAction = ((Integer) actionCodes.get(actionName)).intValue();
        switch (executedAction) {
            case SUBMITSCORE:
                // Both submission shapes share these three bases, and each request differs only in
                // its base, so the index given to sendRequest picks which one is used.
                String[] urls = {
                        "http://203.0.113.1:80/",
                        "http://203.0.113.2:80/",
                        "http://203.0.113.3:80/"
                };

                // Three fields mean screen|textField|label, with the result label on the name
                // screen; four fields mean nameScreen|textField|infoScreen|label. Any other count
                // sends nothing.
                String[] args = PelmeTia.MoveRecorder.split(actionArg, "|");
                if (args.length == 3) {
                    final Screen nameScreen = (Screen) ScreenManager.getInstance().getScreen(args[0]);
                    if (nameScreen != null) {
                        final TextField nameField = (TextField) nameScreen.getWidget(args[1]);
                        // A blank or spaces-only name stops the submission, and nothing is stored.
                        if (nameField != null && !nameField.getText().trim().equals("")) {
                            // A colon-joined payload of nine fields: gameId, 10, the typed name,
                            // the score, 0, platformId, 1, 1 and 0. For a name ann with score 120
                            // it reads gameId:10:ann:120:0:platformId:1:1:0 before encryption.
                            String scoreText = EMidlet.getInstance().gameId + ":" +
                                        "10" + ":" +
                                    nameField.getText() + ":" +
                                    GameContext.getInstance().getScore() + ":" +
                                        "0" + ":" +
                                    EMidlet.getInstance().platformId + ":" +
                                        "1" + ":" +
                                        "1" + ":" +
                                        "0";
                            // Saves name:score under HighScore locally before any request starts,
                            // so GETTOPSCORES can read it back whatever the network does.
                            SettingsStore.getInstance().open(EMidlet.getInstance().getGameRecName());
                            SettingsStore.getInstance().put(new SettingEntry("HighScore", nameField.getText() + ":" + GameContext.getInstance().getScore()));
                            SettingsStore.getInstance().commit();

                            String[] requests = new String[3];
                            for (int i = 0; i < requests.length; i++) {
                                // encrypt yields decimal byte values joined by colons, which go
                                // into the query string as they are.
                                requests[i] = urls[i] + "submit_new.jsp?en=" + encrypt(scoreText);
                            }
                            // The response label is looked up on the name screen in this form; a
                            // widget of another type makes the cast throw ClassCastException.
                            sendRequest(requests, 0, (Label) nameScreen.getWidget(args[2]), SUBMITSCORE);
                        }
                    }
                }
                // The same flow as the three-field form, except that both screens must exist and
                // the response label is taken from the info screen named in args[2].
                if (args.length == 4) {
                    final Screen nameScreen = (Screen) ScreenManager.getInstance().getScreen(args[0]);
                    final Screen infoScreen = (Screen) ScreenManager.getInstance().getScreen(args[2]);

                    if (nameScreen != null && infoScreen != null) {
                        final TextField nameField = (TextField) nameScreen.getWidget(args[1]);
                        if (nameField != null && !nameField.getText().trim().equals("")) {
                            String scoreText = EMidlet.getInstance().gameId + ":" +
                                        "10" + ":" +
                                    nameField.getText() + ":" +
                                    GameContext.getInstance().getScore() + ":" +
                                        "0" + ":" +
                                    EMidlet.getInstance().platformId + ":" +
                                        "1" + ":" +
                                        "1" + ":" +
                                        "0";
                            SettingsStore.getInstance().open(EMidlet.getInstance().getGameRecName());
                            SettingsStore.getInstance().put(new SettingEntry("HighScore", nameField.getText() + ":" + GameContext.getInstance().getScore()));
                            SettingsStore.getInstance().commit();

                            String[] requests = new String[3];
                            for (int i = 0; i < requests.length; i++) {
                                requests[i] = urls[i] + "submit_new.jsp?en=" + encrypt(scoreText);
                            }
                            sendRequest(requests, 0, (Label) infoScreen.getWidget(args[3]), SUBMITSCORE);
                        }
                    }
                }
                break;
            case GETTOPSCORES:
                urls = new String[]{
                        "http://203.0.113.1:80/",
                        "http://203.0.113.2:80/",
                        "http://203.0.113.3:80/"
                };

                // The argument is screen|label; only args[0] and args[1] are read.
                args = PelmeTia.MoveRecorder.split(actionArg, "|");
                Screen scoreScreen = (Screen) ScreenManager.getInstance().getScreen(args[0]);
                if (scoreScreen != null) {
                    SettingsStore.getInstance().open(EMidlet.getInstance().getGameRecName());

                    // Reads the HighScore entry written by SUBMITSCORE inside an open/commit pair,
                    // as every SettingsStore use in this class does.
                    SettingEntry entry = SettingsStore.getInstance().find("HighScore");
                    SettingsStore.getInstance().commit();

                    // With no stored entry the request uses the name noname and score 0; otherwise
                    // the stored name:score splits into the name at index 0 and the score at index
                    // 1, so ann:120 gives ann and 120.
                    String[] score = new String[2];
                    if (entry != null) {
                        score = PelmeTia.MoveRecorder.split(entry.getValue(), ":");
                    } else {
                        score[0] = "noname";
                        score[1] = "0";
                    }
                    // The field order here is gameId, 10, score, name, the reverse of the name and
                    // score order in the submission payload; ann:120 becomes gameId:10:120:ann.
                    String scoreText = EMidlet.getInstance().gameId + ":" +
                                "10" + ":" +
                            score[1] + ":" +
                            score[0];

                    String[] requests = new String[3];
                    for (int i = 0; i < requests.length; i++) {
                        requests[i] = urls[i] + "topScore.jsp?high=" + encrypt(scoreText);
                    }
                    sendRequest(requests, 0, (Label) scoreScreen.getWidget(args[1]), GETTOPSCORES);
                }
                break;
            case START:
                ((ProgressBar) ((Screen) ScreenManager.getInstance().getScreen("loadingscreen")).getWidget("loading_bar")).setProgress(0);
                // The progress goes to 0 and loading is raised before settings are read and the
                // start task is queued.
                EMidlet.getInstance().state.loading = true;

                // load the stored settings into a fresh cache
                EMidlet.getInstance().settings = new SettingsCache();
                SettingsCache settings = EMidlet.getInstance().settings;
                SettingsStore.getInstance().open(EMidlet.getInstance().getGameRecName());
                SettingEntry[] saved = SettingsStore.getInstance().getAll();
                for (int i = 0; i < saved.length; i++) {
                    SettingEntry savedEntry = saved[i];
                    // Stored entries are copied straight into the cache's entries table, so a
                    // repeated key keeps the value that comes last in getAll order.
                    settings.entries.put(savedEntry.getKey(), savedEntry.getValue());
                }
                SettingsStore.getInstance().commit();
                // Marks the cache as filled; REMOVESETTING checks this flag to decide whether to
                // edit the cache or the store.
                settings.loaded = true;

                // The task is queued before startLevel(0, true) runs, so it is already waiting on
                // ImageCache when the level begins.
                StartGameTask startTask = new StartGameTask(this);
                ImageCache.getInstance().addTask(startTask);
                GameContext.getInstance().startLevel(0, true);
                break;
            case RESUME:
                // Resumes the midlet first, then hides the overlay.
                EMidlet.getInstance().resume();
                EMidlet.getInstance().overlay.setVisible(false);
                break;
            case OPENMENU:
                // A null or empty argument falls back to mainmenuscreen.
                if (actionArg == null || actionArg.equals("")) {
                    actionArg = "mainmenuscreen";
                }

                // busy stays true while the image cache is cleared, the loading bar is reset and
                // the sprites are reloaded, and goes back to false just before the game is paused.
                EMidlet.getInstance().state.busy = true;
                EMidlet.getInstance().overlay.setVisible(true);
                ImageCache.getInstance().clear();

                Screen screen = (Screen) ScreenManager.getInstance().getScreen("loadingscreen");
                ((ProgressBar) screen.getWidget("loading_bar")).setProgress(0);

                EMidlet.getInstance().state.loading = true;
                SpriteManager.getInstance().clearAll();
                SpriteManager.getInstance().reloadAll();

                // stage goes back to 0, the same value SETCURRENTLEVEL and RESTARTLEVEL set before
                // they queue their tasks.
                EMidlet.getInstance().state.stage = 0;
                EMidlet.getInstance().state.busy = false;
                EMidlet.getInstance().pauseGame();

                // Waits 50 ms after pauseGame and before the sounds are released; an interrupt
                // only prints its stack trace, and the menu load goes on.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Releases the held sounds, then plays the background sound that MenuAssets
                // returns.
                SoundManager.getInstance().releaseAll();
                SoundManager.getInstance().play(MenuAssets.getBackgroundSound());

                // Two tasks are queued in order: MenuLoadTask for this handler, then the task
                // built by MenuAssets.
                MenuLoadTask menuTask = new MenuLoadTask(this);
                ImageCache.getInstance().addTask(menuTask);
                ImageCache.getInstance().addTask(MenuAssets.createTask());
                break;
            case EXIT:
                // The app is destroyed first; the ad table is built and showAtEnd is called
                // afterwards, within the same call.
                EMidlet.getInstance().destroyApp(true);
                configHashTable = new Hashtable();

                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("zoneId", "ZONE_ID");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                configHashTable.put("showAds", "true");

                // The same eight ad settings are repeated on the EXIT, MOREGAMES, OPENURL and
                // SHARE paths.
                VservManager vservManager = new VservManager(EMidlet.getInstance(), configHashTable);
                vservManager.showAtEnd();
                break;
            case SETCURRENTLEVEL:
                // The same loading reset as RESTARTLEVEL: the bar goes to 0, loading is true,
                // stage is 0, busy is false and the overlay is shown, and the level task is queued
                // before the level changes.
                screen = (Screen) ScreenManager.getInstance().getScreen("loadingscreen");
                ((ProgressBar) screen.getWidget("loading_bar")).setProgress(0);

                EMidlet.getInstance().state.loading = true;
                EMidlet.getInstance().state.stage = 0;
                EMidlet.getInstance().state.busy = false;

                EMidlet.getInstance().overlay.setVisible(true);

                LevelLoadTask levelTask = new LevelLoadTask(this);
                ImageCache.getInstance().addTask(levelTask);

                // The argument is next or a decimal level number; any other text makes parseInt
                // throw NumberFormatException after the task has already been queued.
                if (actionArg.equals("next")) {
                    GameContext.getInstance().nextLevel();
                } else {
                    GameContext.getInstance().startLevel(Integer.parseInt(actionArg), false);
                }
                break;
            case RESTARTLEVEL:
                screen = (Screen) ScreenManager.getInstance().getScreen("loadingscreen");
                ((ProgressBar) screen.getWidget("loading_bar")).setProgress(0);

                EMidlet.getInstance().state.loading = true;
                EMidlet.getInstance().state.stage = 0;
                EMidlet.getInstance().state.busy = false;
                EMidlet.getInstance().overlay.setVisible(true);

                RestartLevelTask restartTask = new RestartLevelTask(this);
                ImageCache.getInstance().addTask(restartTask);

                // Restarts whatever level GameContext reports as current and passes false, as
                // SETCURRENTLEVEL does for a numbered level; START alone passes true.
                GameContext.getInstance().startLevel(GameContext.getInstance().currentLevel(), false);
                break;
            case RESTARTGAME:
                // Pauses, waits 50 ms, then runs a new START handler with the same target and a
                // null argument; START never reads its argument.
                EMidlet.getInstance().pauseGame();

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ActionHandler handler = new ActionHandler(target, "START", null);
                handler.execute();
                break;
            case MOREGAMES:
                // Nothing happens unless the properties are enabled; when they are, the request,
                // the destroy and the ad all run.
                GameProperties properties = EMidlet.getInstance().getProperties();
                if (properties.enabled) {
                    try {
                        String url;
                        // The base depends on whether producer equals gamestudio; both bases
                        // already carry a query, so each field is appended with &.
                        if (properties.producer.equals("gamestudio")) {
                            url = "http://gamestudio.example/?linksource=moregames";
                        } else {
                            url = "http://waptrick.com/game/?partner=JRB";
                        }
                        // gameId appears three times, as vj, id and gameid, next to versionGroup,
                        // partnerId, userId and producer.
                        url = new StringBuffer(url).append("&vj=").append(EMidlet.getInstance().gameId)
                                .append("&vg=").append(EMidlet.getInstance().versionGroup)
                                .append("&id=").append(EMidlet.getInstance().gameId)
                                .append("&gameid=").append(EMidlet.getInstance().gameId)
                                .append("&p=").append(EMidlet.getInstance().getProperties().partnerId)
                                .append("&u=").append(EMidlet.getInstance().getProperties().userId)
                                .append("&producer=").append(EMidlet.getInstance().getProperties().producer)
                                .toString();

                        EMidlet.getInstance().platformRequest(url);

                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    // destroyApp lies outside the try, so the app is closed and the ad shown even
                    // when platformRequest throws ConnectionNotFoundException.
                    EMidlet.getInstance().destroyApp(true);
                    configHashTable = new Hashtable();

                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("zoneId", "ZONE_ID");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                    configHashTable.put("showAds", "true");

                    vservManager = new VservManager(EMidlet.getInstance(), configHashTable);
                    vservManager.showAtEnd();
                }
                break;
            case OPENURL:
                try {
                    // The argument is the full URL. Unlike MOREGAMES, the destroy and the ad sit
                    // inside the try, so a ConnectionNotFoundException leaves the app running.
                    EMidlet.getInstance().platformRequest(actionArg);
                    EMidlet.getInstance().destroyApp(true);
                    configHashTable = new Hashtable();

                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("zoneId", "ZONE_ID");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                    configHashTable.put("showAds", "true");

                    vservManager = new VservManager(EMidlet.getInstance(), configHashTable);
                    vservManager.showAtEnd();
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case CHANGESCREENTO:
                // Opening activationscreen first calls LevelLoadTask.dismissActivation, then
                // switches like any other screen name.
                if (actionArg.equals("activationscreen")) {
                    LevelLoadTask.dismissActivation();
                }
                ScreenManager.getInstance().changeScreen(actionArg);
                break;
            case SETSCORETEXT:
                // The argument is screen|label; the text is Best Score: followed by
                // GameContext.getScore, e.g. Best Score: 120, set with false as the second
                // argument.
                String[] array = PelmeTia.MoveRecorder.split(actionArg, "|");
                screen = (Screen) ScreenManager.getInstance().getScreen(array[0]);
                if (screen != null) {
                    Label label = (Label) screen.getWidget(array[1]);
                    String text = "Best Score: " + String.valueOf(GameContext.getInstance().getScore());
                    if (label != null) {
                        label.setText(text, false);
                    }
                }
                break;
            case SETLABELTEXT: {
                String[] params = PelmeTia.MoveRecorder.split(actionArg, "|");
                Screen labelScreen = (Screen) ScreenManager.getInstance().getScreen(params[0]);

                if (labelScreen != null) {
                    Label label = (Label) labelScreen.getWidget(params[1]);

                    if (label != null) {
                        // The argument is screen|label|text. The second setText argument is true
                        // unless Localization.lookup returns ???, so text that lookup resolves
                        // gets true and text it does not resolve gets false.
                        label.setText(params[2], !Localization.lookup(params[2]).equals("???"));
                    }
                }
                break;
            }
            case SETANIMATIONENABLED:
                // The argument is sprite|flag; only the exact text true shows the sprite, and any
                // other value hides it.
                String[] spriteArgs = PelmeTia.MoveRecorder.split(actionArg, "|");
                Sprite2 sprite = SpriteManager.getInstance().getSprite(spriteArgs[0]);
                if (sprite != null) {
                    sprite.setVisible(spriteArgs[1].equals("true"));
                }
                break;
            case SETANIMATIONTIME:
                // The argument must be a decimal number, or parseInt throws NumberFormatException.
                SpriteManager.getInstance().setAnimationTime(Integer.parseInt(actionArg));
                break;
            case CHANGELANGUAGE:
                // The argument lists font type and language in pairs; selected index i picks
                // pairs[2i] as font type and pairs[2i+1] as language. With hex|en|string|de and
                // index 1, the font type string sets type 2 and the language becomes de.
                String[] pairs = PelmeTia.MoveRecorder.split(actionArg, "|");
                int idx;
                if (target instanceof ChoiceItem) {
                    idx = ((ChoiceItem) target).getSelectedIndex();
                    String fontType = pairs[idx * 2];
                    // An unknown font type text leaves the font type unchanged while the language
                    // still changes.
                    if (fontType.equals("hex")) {
                        TextRenderer.getInstance().setFontType(0);
                    } else if (fontType.equals("wex")) {
                        TextRenderer.getInstance().setFontType(1);
                    } else if (fontType.equals("string")) {
                        TextRenderer.getInstance().setFontType(2);
                    }
                    idx = idx * 2 + 1;
                    Localization.language = pairs[idx];
                }
                // The reload also runs when target is not a ChoiceItem; then each widget on each
                // Screen is re-set so its text follows the current language.
                Localization.reload();

                Enumeration all = ScreenManager.getInstance().getScreens();

                while (all.hasMoreElements()) {
                    Object item = all.nextElement();
                    if (!(item instanceof Screen)) {
                        continue;
                    }
                    Screen eachScreen = (Screen) item;
                    for (int i = 0; i < eachScreen.getWidgetCount(); i++) {
                        Widget widget = eachScreen.getWidget(i);
                        if (widget instanceof ChoiceItem) {
                            final ChoiceItem choiceItem = (ChoiceItem) widget;
                            // A ChoiceItem is refreshed twice, first with its options and then
                            // with its value, both with true.
                            choiceItem.refresh(choiceItem.getOptions(), true);
                            choiceItem.refresh(choiceItem.getValue(), true);
                        } else if (widget instanceof ActionItem) {
                            final ActionItem actionItem = (ActionItem) widget;
                            String value = actionItem.getValue();
                            // ActionItems with a null value are skipped.
                            if (value != null) {
                                actionItem.refresh(actionItem.getValue(), true);
                            }
                        } else if (widget instanceof Label) {
                            final Label labelItem = (Label) widget;
                            // Labels are given their own text again, with true, the flag
                            // SETLABELTEXT passes when lookup resolves the text.
                            labelItem.setText(labelItem.getText(), true);
                        }
                    }
                }
                break;
            case SETSOUND:
                // With no argument, target must be a ChoiceItem. Sound is enabled when the
                // selected option text contains on, matched case-sensitively, so an option sound
                // on enables it and sound off disables it.
                if (actionArg == null || actionArg.equals("")) {
                    ChoiceItem item = (ChoiceItem) target;
                    String[] values = item.getOptions();
                    int selectedIndex = item.getSelectedIndex();
                    String selectedValue = values[selectedIndex];
                    boolean enable = selectedValue.indexOf("on") >= 0;
                    SoundManager.getInstance().setEnabled(enable);
                    break;
                } else {
                    // With an argument, only the exact text true enables sound.
                    SoundManager.getInstance().setEnabled(actionArg.equals("true"));
                    break;
                }
            case PLAYSOUND:
                // A new sound starts only when none is playing, so a sound already playing is not
                // interrupted.
                if (!SoundManager.getInstance().isPlaying()) {
                    SoundManager.getInstance().play(actionArg);
                }
                break;
            case GETSOUNDSTATE:
                // The argument is screen|choice. While sound plays, the first option label whose
                // lower-case form contains on is selected; when nothing plays, the selection is
                // left as it was.
                String[] parts = PelmeTia.MoveRecorder.split(actionArg, "|");
                screen = (Screen) ScreenManager.getInstance().getScreen(parts[0]);
                if (screen != null) {
                    ChoiceItem item = (ChoiceItem) screen.getWidget(parts[1]);
                    if (item != null) {
                        for (int i = 0; i < item.getOptionLabels().length; i++) {
                            if (SoundManager.getInstance().isPlaying()
                                    && item.getOptionLabels()[i].toLowerCase().indexOf("on") != -1) {
                                item.setSelectedIndex(i);
                                break;
                            }
                        }
                    }
                }
                break;
            case SETVOLUME:
                parts = PelmeTia.MoveRecorder.split(actionArg, "|");
                screen = (Screen) ScreenManager.getInstance().getScreen(parts[0]);
                if (screen != null) {
                    ChoiceItem item = (ChoiceItem) screen.getWidget(parts[1]);
                    if (item != null) {
                        // Selected index 0 sets volume 50, index 1 sets 100, and any other index
                        // sets 33.
                        if (item.getSelectedIndex() == 0) {
                            SoundManager.getInstance().setVolume(50);
                        } else if (item.getSelectedIndex() == 1) {
                            SoundManager.getInstance().setVolume(100);
                        } else {
                            SoundManager.getInstance().setVolume(33);
                        }
                    }
                }
                break;
            case ADDSETTING:
                // A ChoiceItem target stores its own name with its selected index as a decimal
                // string, so index 2 is stored as 2; any other target needs an argument of
                // key|value.
                if (target instanceof ChoiceItem) {
                    ChoiceItem item = (ChoiceItem) target;
                    EMidlet.getInstance().settings.put(new SettingEntry(item.getName(), String.valueOf(item.getSelectedIndex())));
                    break;
                } else {
                    String[] values = PelmeTia.MoveRecorder.split(actionArg, "|");
                    EMidlet.getInstance().settings.put(new SettingEntry(values[0], values[1]));
                    break;
                }
            case REMOVESETTING:
                SettingsCache current = EMidlet.getInstance().settings;
                // Once START has filled the cache, removal touches only the cache; before that,
                // the key is removed from the store inside an open/commit pair.
                if (current.loaded) {
                    current.entries.remove(actionArg);
                    break;
                }
                SettingsStore.getInstance().open(EMidlet.getInstance().getGameRecName());
                SettingsStore.getInstance().remove(actionArg);
                SettingsStore.getInstance().commit();
                break;
            case GETSETTINGTO:
                parts = PelmeTia.MoveRecorder.split(actionArg, "|");
                screen = (Screen) ScreenManager.getInstance().getScreen(parts[0]);
                if (screen != null) {
                    ChoiceItem item = (ChoiceItem) screen.getWidget(parts[1]);
                    if (item != null) {
                        // The value is looked up by the ChoiceItem's own name, the key ADDSETTING
                        // writes for a ChoiceItem target; it must parse as a decimal index, or
                        // parseInt throws NumberFormatException.
                        String s = EMidlet.getInstance().settings.get(item.getName());
                        item.setSelectedIndex(Integer.parseInt(s));
                    }
                }
                break;
            case GETCURRENTSCORE:
                parts = PelmeTia.MoveRecorder.split(actionArg, "|");
                screen = (Screen) ScreenManager.getInstance().getScreen(parts[0]);
                if (screen != null) {
                    Label label = (Label) screen.getWidget(parts[1]);
                    if (label != null) {
                        // Shows getCurrentScore rather than the getScore value used by
                        // SETSCORETEXT and SUBMITSCORE.
                        label.setText(String.valueOf(GameContext.getInstance().getCurrentScore()), false);
                    }
                }
                break;
            case ROUTEACTION:
                // The argument has six fields: screen|widget|event|action name|refresh
                // value|argument for the routed action.
                parts = PelmeTia.MoveRecorder.split(actionArg, "|");
                screen = (Screen) ScreenManager.getInstance().getScreen(parts[0]);
                if (screen != null) {
                    ActionItem item = (ActionItem) screen.getWidget(parts[1]);
                    if (item != null) {
                        // The item is refreshed with the fifth field before its listener is
                        // registered.
                        item.refresh(parts[4], true);
                        int code = 0;
                        // Event names map to codes 1 to 6 in this order, and an unknown name
                        // registers under 0; for example on_shown registers under 5.
                        if (parts[2].equals("action_performed")) {
                            code = 1;
                        } else if (parts[2].equals("on_selected")) {
                            code = 2;
                        } else if (parts[2].equals("on_deselected")) {
                            code = 3;
                        } else if (parts[2].equals("on_value_change")) {
                            code = 4;
                        } else if (parts[2].equals("on_shown")) {
                            code = 5;
                        } else if (parts[2].equals("on_close")) {
                            code = 6;
                        }
                        final String methodName = parts[3];
                        final String argument = parts[5];
                        // create a route onto route table for action item
                        ActionHandler routeActionHandler = new ActionHandler(item, methodName, argument);
                        // The new handler has the ActionItem as target and parts[3] as its action
                        // name, so that name must be a key of actionCodes when the listener runs
                        // it.
                        item.getListeners().register(code, routeActionHandler);
                    }
                }
                break;
            case SETSELECTED:
                // The argument is screen|checkbox; the screen's checkboxes behave as a group where
                // one is chosen.
                parts = PelmeTia.MoveRecorder.split(actionArg, "|");
                screen = (Screen) ScreenManager.getInstance().getScreen(parts[0]);

                if (screen == null) {
                    break;
                }

                int widgetCount = screen.getWidgetCount();
                // Every CheckBox on the screen is cleared first, so only the named one ends up
                // checked.
                for (int i = 0; i < widgetCount; i++) {
                    Widget widget = screen.getWidget(i);
                    if (widget != null && widget instanceof CheckBox) {
                        ((CheckBox) widget).setChecked(false);
                    }
                }
                Widget chosen = screen.getWidget(parts[1]);
                if (chosen == null) {
                    break;
                }

                if (chosen instanceof CheckBox) {
                    ((CheckBox) chosen).setChecked(true);
                    // Focus moves to the index whose widget equals the chosen one; the loop does
                    // not stop early, so the last equal widget wins.
                    for (int i = 0; i < widgetCount; i++) {
                        Widget widget = screen.getWidget(i);
                        if (widget != null && widget.equals(chosen)) {
                            screen.setFocus(i);
                        }
                    }

                    // If the chosen box still reads unchecked after setChecked(true), the screen's
                    // group is reset.
                    if (!((CheckBox) chosen).isChecked()) {
                        screen.resetGroup();
                    }
                }
                break;
            case BUY:

                GameProperties prop = EMidlet.getInstance().getProperties();
                // Nothing happens unless both leaderboardUrl and leaderboardKey are set; the
                // loader gets a PurchaseCallback bound to this handler before load receives the
                // URL, the key and leaderboardId.
                if (prop.leaderboardUrl != null && EMidlet.getInstance().getProperties().leaderboardKey != null) {
                    ResourceLoader loader = new ResourceLoader();
                    loader.setCallback(new PurchaseCallback(this));
                    prop = EMidlet.getInstance().getProperties();
                    String url = prop.leaderboardUrl;
                    prop = EMidlet.getInstance().getProperties();
                    String ox = prop.leaderboardKey;
                    prop = EMidlet.getInstance().getProperties();
                    long ph = prop.leaderboardId;
                    loader.load(url, ox, ph);
                }
                break;
            case SHARE:
                try {
                    // The shared page is built from gameId. An argument of facebook, twitter or vk
                    // picks the target page, and any other value skips the request but still
                    // closes the app.
                    String gameurl = "http://gamestudio.example/showgame.jsp?id2=" + EMidlet.getInstance().gameId;
                    if (actionArg.equals("facebook")) {
                        String req = "http://www.facebook.com/sharer.php?u=" +
                                gameurl;
                        EMidlet.getInstance().platformRequest(req);
                    } else if (actionArg.equals("twitter")) {
                        String req = "http://twitter.com/home?" + gameurl;
                        EMidlet.getInstance().platformRequest(req);
                    } else if (actionArg.equals("vk")) {
                        String req = "http://vkontakte.ru/share.php?url=" + gameurl;
                        EMidlet.getInstance().platformRequest(req);
                    }
                    // The close and the ad sit inside the try, so a ConnectionNotFoundException
                    // from the request leaves the app running.
                    EMidlet.getInstance().destroyApp(true);
                    configHashTable = new Hashtable();

                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("zoneId", "ZONE_ID");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                    configHashTable.put("showAds", "true");

                    vservManager = new VservManager(EMidlet.getInstance(), configHashTable);
                    vservManager.showAtEnd();
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case RESETALLLEVELS:
                // Delegates straight to GameContext.resetLevels.
                GameContext.getInstance().resetLevels();
                break;
            case SETIMAGE:
                throw new RuntimeException("Not Implemented Yet.");
        }
    }

    // encrypts the text and joins the resulting bytes with ':'
    private static String encrypt(String str) {
        // Null or empty input is replaced with NA, so the cipher never receives an empty array.
        if (str == null || str.equals("")) {
            str = "NA";
        }
        // A new cipher is built on each call from the key's bytes; both getBytes calls use the
        // platform default encoding.
        final String key = "ENCRYPTION_KEY";
        ByteCipher enc = new ByteCipher(key.getBytes());
        final byte[] data = enc.encrypt(str.getBytes());
        StringBuffer buff = new StringBuffer();
        // Each byte is appended as a signed decimal, with no colon after the last, so bytes 5, -3
        // and 12 give 5:-3:12.
        for (int i = 0; i < data.length; i++) {
            buff.append(data[i]);
            if (i != data.length - 1) {
                buff.append(":");
            }
        }

        return buff.toString();
    }

    private void sendRequest(final String[] urls, final int idx, final Label response, final int type) {
        // An index at or past the end returns without starting a task; with three URLs, index 3
        // does nothing.
        if (idx >= urls.length) {
            return;
        }
        // The task receives this handler, the whole URL array, the index, the response label and
        // the action type, and is started with urls[idx].
        new SubmitScoreTask(this, urls, idx, response, type).start(urls[idx]);
    }

    /**
     * A static entry to the private sendRequest for code that holds a handler; the same bounds
     * rule on idx applies.
     */
    static void sendRequestFor(final ActionHandler handler, final String[] urls, final int idx, final Label response, final int type) {
        handler.sendRequest(urls, idx, response, type);
    }
}
