/*
 * Sets up the game's menus and game screen. init reads the saved last level and builds every menu
 * screen from a widget list. It registers the game screen and wires each BINDINGS row to an item
 * event. It then replays or saves the three choice settings, adds the animated menu car and opens
 * the main menu. The screens must exist before bind runs, because bind looks items up by screen
 * and name. pauseGame and resume also set LevelScreen.paused, which ClockTask checks before
 * counting down.
 */
package PelmeTia;

import com.rennolix.efw.manager.ActionHandler;
import com.rennolix.efw.manager.EMidlet;

import unnamed.ActionItem;
import unnamed.CheckBox;
import unnamed.ChoiceItem;
import unnamed.ImageWidget;
import unnamed.Label;
import unnamed.Localization;
import unnamed.ProgressBar;
import unnamed.Screen;
import unnamed.ScreenManager;
import unnamed.Sprite2;
import unnamed.SpriteManager;
import unnamed.TextField;
import unnamed.Widget;

/**
 * The game's MIDlet: builds the menus and the game screen and opens the main menu.
 */
public final class PelmeTia extends EMidlet {
    /**
     * How many levels the level list lets the player choose.
     */
    public int unlockedLevels = 1;

    /*
     * every menu action: screen, item, event code (1 action_performed, 2 on_selected, 4 on_value_change,
     * 5 on_shown), action, argument
     */
    private static final String[][] BINDINGS = {
        {"mainmenuscreen", "play", "1", "START", ""},
        {"mainmenuscreen", "play", "5", "SETSCORETEXT", "mainmenuscreen|bestscore"},
        {"mainmenuscreen", "play", "2", "SETLABELTEXT", "mainmenuscreen|hint|hint_play"},
        {"mainmenuscreen", "settings", "1", "CHANGESCREENTO", "settingsscreen"},
        {"mainmenuscreen", "settings", "2", "SETLABELTEXT", "mainmenuscreen|hint|hint_settings"},
        {"mainmenuscreen", "scores", "1", "CHANGESCREENTO", "scorescreen"},
        {"mainmenuscreen", "unlock", "1", "CHANGESCREENTO", "activationscreen"},
        {"mainmenuscreen", "moregames", "1", "MOREGAMES", ""},
        {"mainmenuscreen", "share", "1", "CHANGESCREENTO", "sharescreen"},
        {"mainmenuscreen", "reset", "1", "RESETALLLEVELS", ""},
        {"mainmenuscreen", "exit", "1", "EXIT", ""},
        {"sharescreen", "facebook", "1", "SHARE", "facebook"},
        {"sharescreen", "twitter", "1", "SHARE", "twitter"},
        {"sharescreen", "vk", "1", "SHARE", "vk"},
        {"sharescreen", "site", "1", "OPENURL", "http://gamestudio.example/"},
        {"sharescreen", "back", "1", "CHANGESCREENTO", "mainmenuscreen"},
        {"settingsscreen", "sound", "5", "GETSOUNDSTATE", "settingsscreen|sound"},
        {"settingsscreen", "sound", "4", "SETSOUND", ""},
        {"settingsscreen", "sound", "4", "ADDSETTING", ""},
        {"settingsscreen", "sound", "4", "PLAYSOUND", "/snd/menu.mid"},
        {"settingsscreen", "volume", "5", "GETSETTINGTO", "settingsscreen|volume"},
        {"settingsscreen", "volume", "4", "SETVOLUME", "settingsscreen|volume"},
        {"settingsscreen", "volume", "4", "ADDSETTING", ""},
        {"settingsscreen", "language", "5", "GETSETTINGTO", "settingsscreen|language"},
        {"settingsscreen", "language", "4", "CHANGELANGUAGE", "hex|en|wex|de"},
        {"settingsscreen", "language", "4", "ADDSETTING", ""},
        {"settingsscreen", "anim_on", "1", "SETSELECTED", "settingsscreen|anim_on"},
        {"settingsscreen", "anim_on", "1", "SETANIMATIONENABLED", "menucar|true"},
        {"settingsscreen", "anim_off", "1", "SETSELECTED", "settingsscreen|anim_off"},
        {"settingsscreen", "anim_off", "1", "SETANIMATIONENABLED", "menucar|false"},
        {"settingsscreen", "anim_fast", "1", "SETANIMATIONTIME", "80"},
        {"settingsscreen", "reset_settings", "1", "REMOVESETTING", "sound"},
        {"settingsscreen", "reset_settings", "1", "REMOVESETTING", "volume"},
        {"settingsscreen", "reset_settings", "1", "REMOVESETTING", "language"},
        {"settingsscreen", "back", "1", "CHANGESCREENTO", "mainmenuscreen"},
        {"scorescreen", "submit", "1", "SUBMITSCORE", "scorescreen|name|reply"},
        {"scorescreen", "top", "1", "GETTOPSCORES", "scorescreen|reply"},
        {"scorescreen", "back", "1", "CHANGESCREENTO", "mainmenuscreen"},
        {"activationscreen", "buy", "1", "BUY", "activationscreen|buyinfo"},
        {"activationscreen", "back", "1", "OPENMENU", "mainmenuscreen"},
        {"pausescreen", "resume", "1", "RESUME", ""},
        {"pausescreen", "restart", "1", "RESTARTLEVEL", ""},
        {"pausescreen", "menu", "1", "OPENMENU", "mainmenuscreen"},
        {"gameoverscreen", "retry", "5", "GETCURRENTSCORE", "gameoverscreen|score"},
        {"gameoverscreen", "retry", "1", "RESTARTLEVEL", ""},
        {"gameoverscreen", "submit", "1", "SUBMITSCORE", "gameoverscreen|name|scorescreen|reply"},
        {"gameoverscreen", "submit", "1", "CHANGESCREENTO", "scorescreen"},
        {"gameoverscreen", "newgame", "1", "RESTARTGAME", ""},
        {"gameoverscreen", "menu", "1", "OPENMENU", "mainmenuscreen"},
        {"youwinscreen", "menu", "5", "GETCURRENTSCORE", "youwinscreen|score"},
        {"youwinscreen", "menu", "1", "OPENMENU", "mainmenuscreen"},
    };

    /**
     * An event code from a binding is used as the index here, so "4" becomes "on_value_change" and
     * "5" becomes "on_shown"; a code outside 0 to 6 makes bind throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] EVENTS = {"", "action_performed", "on_selected", "on_deselected", "on_value_change", "on_shown", "on_close"};

    protected void init() {
        // Without a saved "lastlevel" only one level stays choosable; a saved value that is not a
        // whole number makes parseInt throw and stops init.
        String last = getSettings().get("lastlevel");
        if (last != null) {
            unlockedLevels = Integer.parseInt(last);
        }
        // Captions are translated while the screens below are built, so the language data is
        // reloaded before any of them.
        Localization.reload();

        // The loading screen is kept in overlay, which the framework loop draws over the rest
        // while loading; endLoading and MenuLoadTask find its bar by the name "loading_bar".
        overlay = screen("loadingscreen", new Widget[]{title("title_loading"), new ProgressBar("loading_bar")});
        screen("mainmenuscreen", new Widget[]{new ImageWidget("logo", "/img/start.png"), new Label("bestscore"),
                new ActionItem("play"), new ActionItem("settings"), new ActionItem("scores"), new ActionItem("unlock"),
                new ActionItem("moregames"), new ActionItem("share"), new ActionItem("reset"), new ActionItem("exit"),
                new Label("hint")});
        screen("sharescreen", new Widget[]{new ActionItem("facebook"), new ActionItem("twitter"), new ActionItem("vk"),
                new ActionItem("site"), new ActionItem("back")});
        // The choices are kept in an array because the settings loop at the end of init goes
        // through them again by name.
        ChoiceItem[] choices = {new ChoiceItem("sound", new String[]{"sound_on", "sound_off"}),
                new ChoiceItem("volume", new String[]{"vol_mid", "vol_high", "vol_low"}),
                new ChoiceItem("language", new String[]{"lang_en", "lang_de"})};
        screen("settingsscreen", new Widget[]{title("title_settings"), choices[0], choices[1], choices[2],
                new CheckBox("anim_on"), new CheckBox("anim_off"), new ActionItem("anim_fast"),
                new ActionItem("reset_settings"), new ActionItem("back")});
        screen("scorescreen", new Widget[]{title("title_scores"), new TextField("name"), new ActionItem("submit"),
                new ActionItem("top"), new Label("reply"), new ActionItem("back")});
        screen("activationscreen", new Widget[]{title("title_activation"), new Label("buyinfo"), new ActionItem("buy"),
                new ActionItem("back")});
        screen("pausescreen", new Widget[]{title("title_pause"), new ActionItem("resume"), new ActionItem("restart"),
                new ActionItem("menu")});
        screen("gameoverscreen", new Widget[]{title("title_gameover"), new Label("score"), new ActionItem("retry"),
                new TextField("name"), new ActionItem("submit"), new ActionItem("newgame"), new ActionItem("menu")});
        screen("youwinscreen", new Widget[]{title("title_youwin"), new Label("score"), new ActionItem("menu")});
        ((Label) ((Screen) ScreenManager.getInstance().getScreen("activationscreen")).getWidget("buyinfo")).setText("buy_info", true);
        // Registered under "gamescreen", the name that resume, LevelLoadTask and the pause key use
        // to reach the level.
        ScreenManager.getInstance().add("gamescreen", new LevelScreen());

        // Runs only after every screen exists, since the direct path of bind fetches the item from
        // its screen and casts it.
        for (int i = 0; i < BINDINGS.length; i++) {
            bind(BINDINGS[i]);
        }
        // the saved choices are applied as if the player had just made them; a new game saves the defaults
        for (int i = 0; i < choices.length; i++) {
            if (getSettings().get(choices[i].getName()) != null) {
                // The handler gets "settingsscreen|" plus the choice name, e.g.
                // "settingsscreen|volume"; firing code 4 then runs the handlers registered for
                // on_value_change, e.g. SETVOLUME and ADDSETTING for volume.
                new ActionHandler(this, "GETSETTINGTO", "settingsscreen|" + choices[i].getName()).execute();
                choices[i].getListeners().fire(4);
            } else {
                // The choice itself is the source, as in its ADDSETTING bindings, so its current
                // option is what gets stored.
                new ActionHandler(choices[i], "ADDSETTING", "").execute();
            }
        }

        // One image is split into 8 frames shown in order 0 to 7; the name "menucar" is what the
        // SETANIMATIONENABLED bindings switch on and off.
        Sprite2 car = new Sprite2("menucar", Sprite2.splitFrames("/img_select_car/car_1.png", 8), 0, new int[]{0, 1, 2, 3, 4, 5, 6, 7});
        car.setPosition(190, 270);
        SpriteManager.getInstance().add(car);

        // Opening the menu comes last, after all bindings and settings are in place.
        new ActionHandler(this, "OPENMENU", "mainmenuscreen").execute();
    }

    public void pauseGame() {
        // Set before the framework pause so the level clock stops together with the game updates.
        LevelScreen.paused = true;
        super.pauseGame();
    }

    public void resume() {
        // Cleared before super.resume switches back to the game screen, so the clock runs again as
        // play continues.
        LevelScreen.paused = false;
        super.resume();
    }

    /**
     * Binds an item's event to an action. A one-word argument goes through ROUTEACTION, which also
     * captions the item; a longer one is registered on the item directly.
     */
    private void bind(String[] binding) {
        String event = EVENTS[Integer.parseInt(binding[2])];
        // For {"mainmenuscreen", "exit", "1", "EXIT", ""} the argument built is
        // "mainmenuscreen|exit|action_performed|EXIT|menu_exit|", ending in the empty fifth field.
        if (binding[4].indexOf('|') < 0) {
            new ActionHandler(this, "ROUTEACTION", binding[0] + "|" + binding[1] + "|" + event + "|" + binding[3]
                    + "|menu_" + binding[1] + "|" + binding[4]).execute();
        } else {
            // The item is cast to ActionItem, and its handler is registered under the numeric
            // code, not the event name; e.g. volume gets SETVOLUME with "settingsscreen|volume"
            // under code 4.
            ActionItem item = (ActionItem) ((Screen) ScreenManager.getInstance().getScreen(binding[0])).getWidget(binding[1]);
            item.getListeners().register(Integer.parseInt(binding[2]), new ActionHandler(item, binding[3], binding[4]));
        }
    }

    /**
     * Adds the widgets in the order given; each ActionItem is captioned with the translated key
     * "menu_" plus its name, e.g. "play" gets "menu_play". The screen is registered under its name
     * and returned.
     */
    private static Screen screen(String name, Widget[] widgets) {
        Screen screen = new Screen(name);
        for (int i = 0; i < widgets.length; i++) {
            screen.add(widgets[i]);
            if (widgets[i] instanceof ActionItem) {
                ((ActionItem) widgets[i]).refresh("menu_" + widgets[i].getName(), true);
            }
        }
        ScreenManager.getInstance().add(name, screen);
        return screen;
    }

    /**
     * Every screen's heading is a label named "title"; the text passed in is a language key and is
     * shown translated.
     */
    private static Label title(String text) {
        Label label = new Label("title");
        label.setText(text, true);
        return label;
    }
}
