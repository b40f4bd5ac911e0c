/*
 * Runs one screen in two modes, chosen by GameContext's current slot: slot 0 shows a level chooser
 * driven by onKeyInput, and any other slot plays a tile-maze level. loadLevel picks the tile sheet
 * and images for level currentLevel + 1 and calls startLevel, which resets the attempt, fills map
 * through MoveRecorder, builds the layers and starts a one-second clock timer. Each frame,
 * updateGame handles the exit banner, the level end and the HUD digits. render draws the scene,
 * steps tile animation, moves the player through movePlayer and lets checkBlockedMove undo blocked
 * steps or switch rooms. map is indexed row first and is given to MoveRecorder; timeLeft is shared
 * with the clock through countDown, which takes the same lock as collectItemAt.
 */
package PelmeTia;

import com.rennolix.efw.manager.ActionHandler;
import com.rennolix.efw.manager.Activation;
import com.rennolix.efw.manager.EMidlet;
import com.rennolix.efw.manager.GameScreen;
import com.rennolix.efw.manager.Settings;
import com.rennolix.efw.manager.Util;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;

import unnamed.ImageCache;
import unnamed.Camera;
import unnamed.GameContext;
import unnamed.ImageStrip;
import unnamed.ScreenSize;
import unnamed.SettingEntry;
import unnamed.ScrollingLayerManager;
import unnamed.SpriteGroup;
import unnamed.Sprite2;
import unnamed.TextRenderer;
import unnamed.TimerRegistry;

/**
 * Holds both the chooser selection (currentLevel) and the play state; startLevel resets the timer,
 * score, flags and layers, so retrying a level starts from the same values.
 */
public final class LevelScreen extends GameScreen {

    /*
     * arrays containing tiles that will trigger teleport
     */
    private int[] upTiles = new int[]{30};
    /**
     * checkBlockedMove matches each array against map at cellPos: 30 moves up a room (room - 1),
     * 29 down (room + 1), 27 left (room - 4) and 28 right (room + 4).
     */
    private int[] downTiles = new int[]{29};
    private int[] leftTiles = new int[]{27};
    private int[] rightTiles = new int[]{28};

    /*
     * these are for the sprite frames
     */
    private final int[] rightFrames = new int[]{0, 0, 1, 1};
    /**
     * Each frame index appears twice, so the car image changes on every second advanceFrame call;
     * lastDirection codes are 0 down, 1 up, 2 left, 3 right.
     */
    private final int[] leftFrames = new int[]{2, 2, 3, 3};
    private final int[] downFrames = new int[]{4, 4, 5, 5};
    private final int[] upFrames = new int[]{6, 6, 7, 7};
    /*
     * these are all the tiles that will be collected
     */
    private int[] collectTiles = new int[]{1, 2, 3, 4};
    /*
     * these are all the tiles that will block the player
     */
    private int[] blockingTiles;
    /**
     * Blocking sets per world: levels 1-4 use world1Tiles, 5-6 world2Tiles and 7-10 world3Tiles;
     * loadLevel assigns one to blockingTiles and checkBlockedMove tests the eight probe cells
     * against every entry.
     */
    private final int[] world1Tiles = new int[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93};
    private final int[] world2Tiles = new int[]{32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103};
    /**
     * Includes 93-96 and 100-103, which refreshTiles turns into 31 after the matching pickup (97
     * or 108), so those walls stop blocking once a room is loaded again.
     */
    private final int[] world3Tiles = new int[]{32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 93, 94, 95, 96, 100, 101, 102, 103};
    /*
     * collision stuff
     */
    private int[] cellPos = new int[2];
    /*
     * map init
     */
    private int[][] map;
    /*
     * graphics layers
     */
    private TiledLayer tileLayer;
    private SpriteGroup resultLayer;
    private SpriteGroup gameOverLayer;
    private SpriteGroup hudLayer;
    private ScrollingLayerManager worldLayers;
    private Camera spriteLayers;
    /*
     * game stuff
     */
    private MoveRecorder moveRecorder;
    /*
     * movement stored here
     */
    private int moveX, moveY;
    /*
     * delays level end
     */
    private int endDelay;
    /**
     * A right exit adds 4 and a down exit adds 1, so rooms form columns of four: from room 5,
     * right leads to 9 and down leads to 6.
     */
    private int room;
    /**
     * Set by collecting 97 or 108; only refreshTiles applies them, so walls in the room the player
     * is in stay until the next room load.
     */
    private boolean clearWalls93To96, clearWalls100To103;
    /*
     * turns off game attributes when at end of game
     */
    private boolean running;
    boolean idle;
    private boolean exiting;
    /*
     * pause and time's up
     * Note: these are flags that are used during
     * the running of the game as well as at the
     * end
     */
    public static boolean paused;
    /**
     * Static like paused, so the value is shared by every LevelScreen; startLevel clears both.
     */
    private static boolean timeUp;
    /*
     * remembers last direction for sprites to animate properly
     */
    private int lastDirection;
    /**
     * Replaced in every startLevel, which cancels the previous timer first so only one clock runs.
     */
    private Timer clockTimer;
    /*
     * all images/sprites used
     */
    private Image tileImage;
    private ImageStrip player;
    /**
     * HUD digits come from a ten-frame numbers strip placed 10 px apart; updateGame sets them from
     * timeLeft.
     */
    private ImageStrip hundredsDigit, onesDigit, tensDigit, startHint, clockIcon, gameOverImage, levelBanner, pressKeyHint, upArrow, downArrow;
    /**
     * Starts at 75 in startLevel, is lowered through countDown and raised by pickups; render
     * treats 0 to -4 as the time-up phase and exactly -5 as the end.
     */
    private int timeLeft;
    /**
     * Added per pickup of tiles 1-4; tile 5 gives timeBonus << 1, which is 10.
     */
    private int timeBonus;
    /**
     * Pixels per key frame; the collision probes in checkBlockedMove look the same distance ahead.
     */
    private int moveSpeed;
    /*
     * all frames used
     */
    private int frame1Index;
    private int frame2Index;
    private int frame3Index;
    private int frame4Index;
    private int frame5Index;
    private int tile1Id;
    private int tile2Id;
    private int tile3Id;
    private int tile4Id;
    private int tile5Id;
    private int frame97Index;
    private int frame108Index;
    private int tile97Id;
    private int tile108Id;
    /**
     * Animated-tile sequences: each index repeats so render, advancing one step per call, holds
     * each image for several frames; tile1Frames holds each of eight images for 3 frames, a
     * 24-frame cycle.
     */
    private int[] tile1Frames = new int[]{1, 1, 1, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10, 11, 11, 11, 12, 12, 12};
    private int[] tile2Frames = new int[]{2, 2, 2, 2, 13, 13, 13, 13, 14, 14, 14, 14, 13, 13, 13, 13};
    private int[] tile3Frames = new int[]{3, 3, 3, 3, 15, 15, 15, 15, 16, 16, 16, 16, 17, 17, 17, 17};
    private int[] tile4Frames = new int[]{4, 4, 4, 4, 18, 18, 18, 18, 19, 19, 19, 19, 20, 20, 20, 20, 21, 21, 21, 21, 22, 22, 22, 22};
    private int[] tile5Frames = new int[]{5, 5, 5, 5, 23, 23, 23, 23, 24, 24, 24, 24, 25, 25, 25, 25, 26, 26, 26, 26};
    /**
     * Three banner images, each held for three advanceFrame calls made by updateGame.
     */
    private int[] bannerFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
    /**
     * Only used on levels 7-10, where loadLevel creates animated tiles 97 and 108.
     */
    private int[] tile97Frames = new int[]{97, 97, 97, 98, 98, 98, 99, 99, 99};
    private int[] tile108Frames = new int[]{108, 108, 108, 109, 109, 109, 110, 110, 110};
    /*
     * tile's animation IDs
     */
    private int tile30Id;
    private int tile29Id;
    private int tile27Id;
    private int tile28Id;
    /*
     * tile's animation Index
     */
    private int frame30Index;
    private int frame29Index;
    private int frame27Index;
    private int frame28Index;
    /*
     * these are the actual frame arrays for the tiles
     */
    private int[] tile27Frames = new int[]{27, 27, 27, 27, 27, 104, 104, 104, 104, 104};
    /**
     * Exit tiles alternate every five render calls between their own image and 104-107; map keeps
     * the static values 27-30, so checkBlockedMove still matches them.
     */
    private int[] tile28Frames = new int[]{28, 28, 28, 28, 28, 105, 105, 105, 105, 105};
    private int[] tile29Frames = new int[]{29, 29, 29, 29, 29, 106, 106, 106, 106, 106};
    private int[] tile30Frames = new int[]{30, 30, 30, 30, 30, 107, 107, 107, 107, 107};
    /*
     * level score and time stuff
     */
    private int score = 0;
    /**
     * score counts pickups during play; addScore folds score, totalTimeLeft and completedLevel
     * into levelScore once per attempt.
     */
    private int totalTimeLeft = 0;
    private int completedLevel = 0;
    private int levelScore = 0;
    /*
     * game completed stuff
     */
    private int levelCount = 10;
    /**
     * Render calls spent flashing prevLevelImage on the results view, capped at 50.
     */
    private int blinkCount;
    /*
     * level chooser stuff
     */
    private int currentLevel;
    /*
     * level image stuff
     */
    private int bannerLevel, bannerRoom, bannerX, bannerY;
    /*
     * number of the level being played
     */
    private int level = 0;
    private String carImagePath;
    private String levelImagePath;
    private String prevLevelImagePath;
    private String nextLevelImagePath;
    private ImageStrip prevLevelImage;
    private ImageStrip nextLevelImage;
    private ImageStrip youWinImage;
    /**
     * atExit is true while in the banner's room; scoreCounted lets addScore compute once per
     * attempt; ready makes updateGame skip frames while loading rebuilds state.
     */
    private boolean atExit, scoreCounted, ready;

    /**
     * The level comes from currentLevel, not from levelNum, which only has to be positive for
     * anything to load; startLevel then resets the attempt.
     */
    public final void loadLevel(int levelNum) {
        if (levelNum > 0) {
            // Kept false until loading ends, so updateGame skips frames while fields are
            // half-built.
            ready = false;
            level = currentLevel + 1;
            try {
                // For levels outside 1-10 neither branch runs, and blockingTiles and tileImage
                // keep their previous values.
                if (level > 0 && level <= 4) {
                    blockingTiles = world1Tiles;
                    tileImage = Image.createImage("/img/tiles.png");
                } else if (level >= 5 && level <= 6) {
                    blockingTiles = world2Tiles;
                    tileImage = Image.createImage("/img/tiles2.png");
                } else if (level >= 7 && level <= 10) {
                    blockingTiles = world3Tiles;
                    tileImage = Image.createImage("/img/tiles3.png");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // HUD, start hint and game over sprites are reloaded for every level except 11.
            if (level != 11) {
                startHint = Sprite2.splitFrames("/img/start.png", 1);
                startHint.placeAt(35, 75);
                startHint.setShown(true);

                clockIcon = Sprite2.splitFrames("/img/clock.png", 1);
                clockIcon.placeAt(0, 0);

                hundredsDigit = Sprite2.splitFrames("/img/numbers.png", 10);
                hundredsDigit.placeAt(20, 0);

                tensDigit = Sprite2.splitFrames("/img/numbers.png", 10);
                tensDigit.placeAt(30, 0);

                onesDigit = Sprite2.splitFrames("/img/numbers.png", 10);
                onesDigit.placeAt(40, 0);

                gameOverImage = Sprite2.splitFrames("/img/GameOver.jpg", 1);
                gameOverImage.setShown(false);
            }
            // 16 columns by 22 rows of 15x15 cells, so the layer is 240 px wide and 330 px high;
            // those sizes fix the teleport positions in checkBlockedMove.
            tileLayer = new TiledLayer(16, 22, tileImage, 15, 15);

            // Animated ids are negative handles; refreshTiles writes them in place of static
            // indices 27-30 and 1-5, and render steps them.
            tile30Id = tileLayer.createAnimatedTile(30);
            tile29Id = tileLayer.createAnimatedTile(29);
            tile27Id = tileLayer.createAnimatedTile(27);
            tile28Id = tileLayer.createAnimatedTile(28);
            tile1Id = tileLayer.createAnimatedTile(1);
            tile2Id = tileLayer.createAnimatedTile(2);
            tile3Id = tileLayer.createAnimatedTile(3);
            tile5Id = tileLayer.createAnimatedTile(5);
            tile4Id = tileLayer.createAnimatedTile(4);
            // render and refreshTiles use the same 7-10 check, so they touch these two ids only
            // when they were created.
            if (level >= 7 && level <= 10) {
                tile97Id = tileLayer.createAnimatedTile(97);
                tile108Id = tileLayer.createAnimatedTile(108);
            }

            // Per-level assets: the banner position and bannerRoom mark where the level exit
            // appears; the prev and next images feed the results view.
            switch (level) {
                case 1:
                    carImagePath = "/img_select_car/car_1.png";
                    levelImagePath = "/end_level_img/lev_1.png";
                    bannerX = 155;
                    bannerY = 60;
                    bannerLevel = 1;
                    bannerRoom = 1;
                    prevLevelImagePath = "/end_level_img/default.png";
                    nextLevelImagePath = "/end_level_img/1_lev.png";

                    break;
                case 2:
                    carImagePath = "/img_select_car/car_2.png";
                    levelImagePath = "/end_level_img/lev_2.png";
                    bannerX = 110;
                    bannerY = 200;
                    bannerLevel = 2;
                    bannerRoom = 3;
                    prevLevelImagePath = "/end_level_img/1_lev.png";
                    nextLevelImagePath = "/end_level_img/2_lev.png";
                    break;
                case 3:
                    carImagePath = "/img_select_car/car_3.png";
                    levelImagePath = "/end_level_img/lev_3.png";
                    bannerX = 100;
                    bannerY = 45;
                    bannerLevel = 3;
                    bannerRoom = 4;
                    prevLevelImagePath = "/end_level_img/2_lev.png";
                    nextLevelImagePath = "/end_level_img/3_lev.png";
                    break;
                case 4:
                    carImagePath = "/img_select_car/car_4.png";
                    levelImagePath = "/end_level_img/lev_4.png";
                    bannerX = 100;
                    bannerY = 50;
                    bannerLevel = 4;
                    bannerRoom = 10;
                    prevLevelImagePath = "/end_level_img/3_lev.png";
                    nextLevelImagePath = "/end_level_img/4_lev.png";
                    break;
                case 5:
                    carImagePath = "/img_select_car/car_5.png";
                    levelImagePath = "/end_level_img/lev_5.png";
                    bannerX = 100;
                    bannerY = 45;
                    bannerLevel = 5;
                    bannerRoom = 8;
                    prevLevelImagePath = "/end_level_img/4_lev.png";
                    nextLevelImagePath = "/end_level_img/5_lev.png";
                    break;
                case 6:
                    carImagePath = "/img_select_car/car_6.png";
                    levelImagePath = "/end_level_img/lev_6.png";
                    bannerX = 80;
                    bannerY = 130;
                    bannerLevel = 6;
                    bannerRoom = 1;
                    prevLevelImagePath = "/end_level_img/5_lev.png";
                    nextLevelImagePath = "/end_level_img/6_lev.png";
                    break;
                case 7:
                    carImagePath = "/img_select_car/car_7.png";
                    levelImagePath = "/end_level_img/lev_7.png";
                    bannerX = 110;
                    bannerY = 30;
                    bannerLevel = 7;
                    bannerRoom = 3;
                    prevLevelImagePath = "/end_level_img/6_lev.png";
                    nextLevelImagePath = "/end_level_img/7_lev.png";
                    break;
                case 8:
                    carImagePath = "/img_select_car/car_8.png";
                    levelImagePath = "/end_level_img/lev_8.png";
                    bannerX = 95;
                    bannerY = 50;
                    bannerLevel = 8;
                    bannerRoom = 14;
                    prevLevelImagePath = "/end_level_img/7_lev.png";
                    nextLevelImagePath = "/end_level_img/8_lev.png";
                    break;
                case 9:
                    carImagePath = "/img_select_car/car_9.png";
                    levelImagePath = "/end_level_img/lev_9.png";
                    bannerX = 95;
                    bannerY = 50;
                    bannerLevel = 9;
                    bannerRoom = 15;
                    prevLevelImagePath = "/end_level_img/8_lev.png";
                    nextLevelImagePath = "/end_level_img/9_lev.png";
                    break;
                case 10:
                    carImagePath = "/img_select_car/car_10.png";
                    levelImagePath = "/end_level_img/lev_10.png";
                    bannerX = 53;
                    bannerY = 15;
                    bannerLevel = 10;
                    bannerRoom = 14;
                    // Level 10 gets no prev or next images; its results view shows youWinImage
                    // instead.
                    youWinImage = Sprite2.splitFrames("/img/YouWin.jpg", 1);
                    break;
            }
            if (level > 0 && level < 11) {
                // Eight-frame car strip, matching the frame indices 0-7 used by the direction
                // sequences.
                player = Sprite2.splitFrames(carImagePath, 8);
                player.placeAt(50, 150);
                if (level != 10) {
                    // Three-frame banner cycled by bannerFrames; level 10 loads a single frame and
                    // updateGame does not advance it.
                    levelBanner = Sprite2.splitFrames(levelImagePath, 3);
                    levelBanner.setFrames(bannerFrames);

                    prevLevelImage = Sprite2.splitFrames(prevLevelImagePath, 1);
                    prevLevelImage.setShown(false);

                    nextLevelImage = Sprite2.splitFrames(nextLevelImagePath, 1);
                    downArrow = Sprite2.splitFrames("/end_level_img/down.png", 1);
                    upArrow = Sprite2.splitFrames("/end_level_img/up.png", 1);
                    pressKeyHint = Sprite2.splitFrames("/img/press5.png", 1);

                    prevLevelImage.placeAt(40, 80);
                    nextLevelImage.placeAt(40, 80);
                    downArrow.placeAt(0, 25);
                    upArrow.placeAt(4, 225);
                    pressKeyHint.placeAt(45, 265);

                } else if (level == 10) {
                    levelBanner = Sprite2.splitFrames(levelImagePath, 1);
                }

                // Hidden until refreshTiles enters bannerRoom.
                levelBanner.placeAt(bannerX, bannerY);
                levelBanner.setShown(false);

            }
            // startLevel sets ready to true itself; the assignment after it keeps ready true once
            // loading returns.
            startLevel();
            ready = true;
        }
    }

    /**
     * Resets one attempt of the current level and rebuilds the layers; loadLevel must have created
     * tileLayer and the sprites first, since this reads their sizes and adds them to groups.
     */
    private void startLevel() {
        ready = false;
        // Stores the unlocked level count under lastlevel each time a level starts.
        EMidlet.getInstance().getSettings().put(new SettingEntry("lastlevel", Integer.toString(((PelmeTia) PelmeTia.getInstance()).unlockedLevels)));
        // 21 rows by 16 columns, indexed map[row][col]; MoveRecorder receives this array, and map
        // is copied into the tile layer right after moveRecorder.loadLevel.
        map = new int[21][16];
        room = 0;
        // Both managers take the screen size and a world 30 px wider and 10 px taller than the
        // tile layer, 270 by 340 for a 240 by 330 layer.
        worldLayers = new ScrollingLayerManager(ScreenSize.getInstance().getWidth(), ScreenSize.getInstance().getHeight(), tileLayer.getWidth() + 30, tileLayer.getHeight() + 10);
        spriteLayers = new Camera(ScreenSize.getInstance().getWidth(), ScreenSize.getInstance().getHeight(), tileLayer.getWidth() + 30, tileLayer.getHeight() + 10);
        resultLayer = new SpriteGroup();
        gameOverLayer = new SpriteGroup();
        hudLayer = new SpriteGroup();
        moveRecorder = new MoveRecorder(map);
        //prevents the walls from being cleared at the start
        clearWalls93To96 = false;
        clearWalls100To103 = false;
        //prevents pause from being enabled at startup
        paused = false;
        running = true;
        idle = true;
        //prevents time is up from coming upright after level change
        timeUp = false;
        timeLeft = 75;
        // how fast to move
        moveSpeed = 10;
        //how much time to add per item collected
        timeBonus = 5;
        //end stuff
        endDelay = 0;
        blinkCount = 0;
        exiting = false;
        atExit = false;
        // true arms addScore for exactly one calculation in this attempt.
        scoreCounted = true;
        // nothing an earlier attempt collected counts in this one
        score = 0;
        levelScore = 0;
        totalTimeLeft = 0;

        moveRecorder.loadLevel(level);

        // Column i and row j go to setCell(i, j); refreshTiles below repeats this for room 0 and
        // swaps in animated ids.
        for (int j = 0; j < map.length; j++) {
            for (int i = 0; i < map[j].length; i++) {
                tileLayer.setCell(i, j, map[j][i]);
            }
        }
        // Level 10 shows youWinImage on the results view; other levels show the hint, arrows and
        // level images.
        if (level < 11) {
            if (level != 10) {
                resultLayer.add(pressKeyHint);
                resultLayer.add(downArrow);
                resultLayer.add(upArrow);
                resultLayer.add(prevLevelImage);
                resultLayer.add(nextLevelImage);
            } else if (level == 10) {
                resultLayer.add(youWinImage);
            }
            spriteLayers.append(player);
            spriteLayers.append(startHint);
        }

        //sets tiles and sprite in their layer
        worldLayers.append(tileLayer);
        if (level != 11) {
            gameOverLayer.add(gameOverImage);
            hudLayer.add(hundredsDigit);
            hudLayer.add(tensDigit);
            hudLayer.add(onesDigit);
            hudLayer.add(clockIcon);
        }
        // -1 is none of the direction codes 0-3, so no direction is remembered at the start.
        lastDirection = -1;

        refreshTiles();
        // Stops the timer of an earlier attempt before a new one is scheduled.
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        clockTimer = new Timer();
        // ClockTask runs at once and then every 1000 ms.
        clockTimer.schedule(new ClockTask(this), 0, (1 * 1000));
        TimerRegistry.getInstance().register(clockTimer);
        ready = true;
    }

    /**
     * Draws either the chooser (slot 0) or play; in play it also steps tile animation and, while
     * running, moves the player and resolves collisions, so game speed follows the render rate.
     */
    public final void render(Graphics g) {
        if (GameContext.getInstance().getCurrent() == 0) {
            g.setColor(0);
            g.fillRect(0, 0, ScreenSize.getInstance().getWidth(), ScreenSize.getInstance().getHeight());
            int totalYOffset = 0;

            TextRenderer.getInstance().setFont(2);
            // Centres icon plus caption using a sample caption's width: a 240 px screen, 20 px
            // icon and 80 px text give (240 - 20 - 80 - 5) / 2 = 67.
            int left = (ScreenSize.getInstance().getWidth() - ImageCache.getInstance().getImage("/img/1.png").getWidth() - TextRenderer.getInstance().getTextWidth("Level N - 0") - 5) / 2;
            // Centres the list with a 1 px gap per row: a 320 px screen and 20 px icons give (320
            // - 21 * 10) / 2 = 55.
            int top = (ScreenSize.getInstance().getHeight() - (ImageCache.getInstance().getImage("/img/1.png").getHeight() + 1) * levelCount) / 2;

            for (int t = 0; t < levelCount; t++) {
                StringBuffer caption = new StringBuffer("Level ").append(t + 1);
                // Without activation (state 0), entries from level 4 on show BUY instead of the
                // saved best.
                if (Activation.getInstance().getState() == 0 && t > 2) {
                    caption.append(" - ").append("BUY");
                } else {
                    caption.append(" - ").append(loadLevelScore(t + 1));
                }

                Image img;
                // Locked entries are gray, the selected one red with a frame drawn around it, the
                // rest white.
                if (t >= ((PelmeTia) PelmeTia.getInstance()).unlockedLevels) {
                    img = ImageCache.getInstance().getImage("/img/1.png");
                    g.setColor(0x808080);
                } else if (currentLevel == t) {
                    img = ImageCache.getInstance().getImage("/img/3.png");
                    g.setColor(0xff0000);
                } else {
                    img = ImageCache.getInstance().getImage("/img/2.png");
                    g.setColor(0xffffff);
                }
                g.drawImage(img, left, top + totalYOffset, 0);

                if (currentLevel == t) {
                    g.drawRect(left, top + totalYOffset, img.getWidth(), img.getHeight());
                }

                TextRenderer.getInstance().drawText(g, caption.toString(), left + img.getWidth() + 3, top + totalYOffset + 2);
                totalYOffset += img.getHeight() + 1;
            }
            g.setColor(0xffffff);

        } else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, ScreenSize.getInstance().getWidth(), ScreenSize.getInstance().getHeight());
            // Both managers follow the player's top-left corner.
            worldLayers.setFocus(player.getLeft(), player.getTop());
            worldLayers.getViewX();
            worldLayers.getViewY();

            spriteLayers.setFocus(player.getLeft(), player.getTop());
            spriteLayers.getViewX();
            spriteLayers.getViewY();
            // Sprites are drawn under the tiles here and again on top of them in the running
            // branch.
            spriteLayers.draw(g, 0, 0);
            worldLayers.paint(g, 0, 0);

            // Each animated tile advances one step per render and wraps: tile30Frames has 10
            // entries, so 30 shows for 5 frames, then 107 for 5.
            frame30Index += 1;
            if (frame30Index > tile30Frames.length - 1) {
                frame30Index = 0;
            }
            tileLayer.setAnimatedTile(tile30Id, tile30Frames[frame30Index]);
            frame29Index += 1;
            if (frame29Index > tile29Frames.length - 1) {
                frame29Index = 0;
            }
            tileLayer.setAnimatedTile(tile29Id, tile29Frames[frame29Index]);
            frame27Index += 1;
            if (frame27Index > tile27Frames.length - 1) {
                frame27Index = 0;
            }
            tileLayer.setAnimatedTile(tile27Id, tile27Frames[frame27Index]);
            frame28Index += 1;
            if (frame28Index > tile28Frames.length - 1) {
                frame28Index = 0;
            }
            tileLayer.setAnimatedTile(tile28Id, tile28Frames[frame28Index]);
            frame1Index += 1;
            if (frame1Index > tile1Frames.length - 1) {
                frame1Index = 0;
            }
            tileLayer.setAnimatedTile(tile1Id, tile1Frames[frame1Index]);
            frame2Index += 1;
            if (frame2Index > tile2Frames.length - 1) {
                frame2Index = 0;
            }
            tileLayer.setAnimatedTile(tile2Id, tile2Frames[frame2Index]);
            frame3Index += 1;
            if (frame3Index > tile3Frames.length - 1) {
                frame3Index = 0;
            }
            tileLayer.setAnimatedTile(tile3Id, tile3Frames[frame3Index]);
            frame5Index += 1;
            if (frame5Index > tile5Frames.length - 1) {
                frame5Index = 0;
            }
            tileLayer.setAnimatedTile(tile5Id, tile5Frames[frame5Index]);
            frame4Index += 1;
            if (frame4Index > tile4Frames.length - 1) {
                frame4Index = 0;
            }
            tileLayer.setAnimatedTile(tile4Id, tile4Frames[frame4Index]);
            if (level >= 7 && level <= 10) {
                frame97Index += 1;
                if (frame97Index > tile97Frames.length - 1) {
                    frame97Index = 0;
                }
                tileLayer.setAnimatedTile(tile97Id, tile97Frames[frame97Index]);
                frame108Index += 1;
                if (frame108Index > tile108Frames.length - 1) {
                    frame108Index = 0;
                }
                tileLayer.setAnimatedTile(tile108Id, tile108Frames[frame108Index]);
            }
            if (running) {
                spriteLayers.draw(g, 0, 0);
                // While timeLeft goes from 0 to -4 the game over image covers the screen and
                // addScore runs once; at exactly -5 the timer stops, the slot gets the sum of
                // saved bests and the game over menu opens.
                if (timeLeft <= 0 && timeLeft >= (-4)) {
                    timeUp = true;
                    addScore();
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, ScreenSize.getInstance().getWidth(), ScreenSize.getInstance().getHeight());
                    gameOverLayer.draw(g, 0, 0);
                    gameOverImage.setShown(true);
                } else if (timeLeft == (-5)) {
                    clockTimer.cancel();

                    int activeSlot = GameContext.getInstance().getCurrent();
                    GameContext.getInstance().getEntry(activeSlot).setScore(totalSavedScore());
                    GameContext.getInstance().getEntry(activeSlot).save();
                    new ActionHandler(this, "OPENMENU", "gameoverscreen").execute();
                }
                // Movement halts when paused or when time is up, but checkBlockedMove still runs
                // each frame.
                if (!paused && !timeUp) {
                    movePlayer();
                }
                checkBlockedMove();
            } else { // show level results
                // With running false, only the white screen, result sprites and score text are
                // drawn.
                g.setColor(0xffffff);
                g.fillRect(0, 0, ScreenSize.getInstance().getWidth(), ScreenSize.getInstance().getHeight());

                resultLayer.draw(g, 0, 0);

                if (level != 10) {
                    g.setColor(0);
                    TextRenderer.getInstance().setFont(0);
                    TextRenderer.getInstance().drawText(g, new StringBuffer().append("YourScore - ").append(levelScore).toString(), 5, 5);
                    // prevLevelImage shows when blinkCount is a multiple of 5 (5, 10, ..., 50),
                    // then stays hidden once the count reaches 50.
                    if (blinkCount < 50) {
                        blinkCount += 1;
                        if (blinkCount % 5 == 0) {
                            prevLevelImage.setShown(true);
                        } else {
                            prevLevelImage.setShown(false);
                        }
                    } else {
                        prevLevelImage.setShown(false);
                    }
                }
            }//end running
            // HUD digits are hidden on the results view and during the time-up phase.
            if (running && !timeUp) {
                hudLayer.draw(g, 0, 0);
            }
        }
    }

    //if the pad is pressed, we move the sprite according to its direction.
    private void movePlayer() {
        // Only the first held direction, in the order down, up, left, right, is handled each
        // frame.
        int keyStates = getPressedKeys();
        // down
        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
            // moveX and moveY stay set after the key is released, and checkBlockedMove reads them
            // every frame.
            moveX = 0;
            moveY = moveSpeed;
            // The frame sequence is replaced only when Util.changed reports a new direction, so
            // holding a key keeps the animation running.
            if (Util.changed(0, lastDirection)) {
                player.setFrames(downFrames);
                lastDirection = 0;
            }
            // The move is applied before the collision test; checkBlockedMove moves the player
            // back by the same step when blocked.
            player.moveBy(moveX, moveY);
            //set cellpos to the cell where the player
            //is, 15x15 is the size
            cellPos = cellAt(player.getLeft() + player.getFrameWidth() / 2, player.getTop() + player.getFrameHeight(), 15, 15);
            //advances sprites frame
            player.advanceFrame();
            //check columns at +- 12 pixels from player center
            for (int i = -12; i < 13; i += 12) {
                //get the cell there and see if collectible
                int[] itemCell = cellAt(player.getLeft() + player.getFrameWidth() / 2 + i, player.getTop() + player.getFrameHeight(), 15, 15);
                // Probes at -12, 0 and +12 px from the bottom-edge centre: with left 50, width 30
                // and bottom at 190, x is 53, 65, 77, giving cells {12, 3}, {12, 4}, {12, 5}.
                collectItemAt(itemCell[0], itemCell[1]);
            }
            idle = false;
        } else if ((keyStates & GameCanvas.UP_PRESSED) != 0) { // up
            moveX = 0;
            moveY = -moveSpeed;
            if (Util.changed(1, lastDirection)) {
                player.setFrames(upFrames);
                lastDirection = 1;
            }
            player.moveBy(moveX, moveY);
            // Up probes the top edge, left the left edge and right the right edge, each at -12, 0
            // and +12 px across the edge.
            cellPos = cellAt(player.getLeft() + player.getFrameWidth() / 2, player.getTop(), 15, 15);
            player.advanceFrame();
            for (int i = -12; i < 13; i += 12) {
                int[] itemCell = cellAt(player.getLeft() + player.getFrameWidth() / 2 + i, player.getTop(), 15, 15);
                collectItemAt(itemCell[0], itemCell[1]);
            }
            idle = false;
        } else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) { // left
            moveX = -moveSpeed;
            moveY = 0;
            if (Util.changed(2, lastDirection)) {
                player.setFrames(leftFrames);
                lastDirection = 2;
            }
            player.moveBy(moveX, moveY);
            cellPos = cellAt(player.getLeft(), player.getTop() + player.getFrameHeight() / 2, 15, 15);
            player.advanceFrame();
            for (int i = -12; i < 13; i += 12) {
                int[] itemCell = cellAt(player.getLeft(), player.getTop() + player.getFrameHeight() / 2 + i, 15, 15);
                collectItemAt(itemCell[0], itemCell[1]);
            }
            idle = false;
        } else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) { // right
            moveX = moveSpeed;
            moveY = 0;
            if (Util.changed(3, lastDirection)) {
                player.setFrames(rightFrames);
                lastDirection = 3;
            }
            player.moveBy(moveX, moveY);
            cellPos = cellAt(player.getLeft() + player.getFrameWidth(), player.getTop() + player.getFrameHeight() / 2, 15, 15);
            player.advanceFrame();
            for (int i = -12; i < 13; i += 12) {
                int[] itemCell = cellAt(player.getLeft() + player.getFrameWidth(), player.getTop() + player.getFrameHeight() / 2 + i, 15, 15);
                collectItemAt(itemCell[0], itemCell[1]);
            }
            idle = false;
        }
    }

    /**
     * Rebuilds map and the tile layer for the current room. The start hint shows only in room 0.
     */
    private void refreshTiles() {
        if (room == 0) {
            startHint.setShown(true);
        } else {
            startHint.setShown(false);
        }
        // The loop below reads map right after loadRoom, so the new room's data must be in place
        // first.
        moveRecorder.loadRoom(room);
        // cellX walks rows and cellY columns, matching map[row][col] and setCell(col, row).
        for (int cellX = 0; cellX < map.length; cellX++) {
            for (int cellY = 0; cellY < map[cellX].length; cellY++) {
                // Cleared walls become 31, the value collectItemAt leaves behind, so these cells
                // also stop matching world3Tiles.
                if (clearWalls93To96) {
                    if (map[cellX][cellY] == 93) {
                        map[cellX][cellY] = 31;
                    }
                    if (map[cellX][cellY] == 94) {
                        map[cellX][cellY] = 31;
                    }
                    if (map[cellX][cellY] == 95) {
                        map[cellX][cellY] = 31;
                    }
                    if (map[cellX][cellY] == 96) {
                        map[cellX][cellY] = 31;
                    }

                }
                if (clearWalls100To103) {
                    if (map[cellX][cellY] == 100) {
                        map[cellX][cellY] = 31;
                    }
                    if (map[cellX][cellY] == 101) {
                        map[cellX][cellY] = 31;
                    }
                    if (map[cellX][cellY] == 102) {
                        map[cellX][cellY] = 31;
                    }
                    if (map[cellX][cellY] == 103) {
                        map[cellX][cellY] = 31;
                    }
                }
                // The static index goes in first, then matching indices are swapped for animated
                // ids; an id is negative, so no later check on this cell matches it again.
                tileLayer.setCell(cellY, cellX, map[cellX][cellY]);
                if (tileLayer.getCell(cellY, cellX) == 30) {
                    tileLayer.setCell(cellY, cellX, tile30Id);
                }
                if (tileLayer.getCell(cellY, cellX) == 27) {
                    tileLayer.setCell(cellY, cellX, tile27Id);
                }
                if (tileLayer.getCell(cellY, cellX) == 28) {
                    tileLayer.setCell(cellY, cellX, tile28Id);
                }
                if (tileLayer.getCell(cellY, cellX) == 29) {
                    tileLayer.setCell(cellY, cellX, tile29Id);
                }
                if (tileLayer.getCell(cellY, cellX) == 1) {
                    tileLayer.setCell(cellY, cellX, tile1Id);
                }
                if (tileLayer.getCell(cellY, cellX) == 2) {
                    tileLayer.setCell(cellY, cellX, tile2Id);
                }
                if (tileLayer.getCell(cellY, cellX) == 3) {
                    tileLayer.setCell(cellY, cellX, tile3Id);
                }
                if (tileLayer.getCell(cellY, cellX) == 5) {
                    tileLayer.setCell(cellY, cellX, tile5Id);
                }
                if (tileLayer.getCell(cellY, cellX) == 4) {
                    tileLayer.setCell(cellY, cellX, tile4Id);
                }
                if (level >= 7 && level <= 10) {
                    if (tileLayer.getCell(cellY, cellX) == 97) {
                        tileLayer.setCell(cellY, cellX, tile97Id);
                    }
                    if (tileLayer.getCell(cellY, cellX) == 108) {
                        tileLayer.setCell(cellY, cellX, tile108Id);
                    }
                }
            }
        }
        // bannerLevel equals level for levels 1-10, so the banner is re-added on every room
        // change; atExit is true only in bannerRoom, which updateGame requires before testing for
        // the exit.
        if (level == bannerLevel) {
            spriteLayers.append(levelBanner);
            spriteLayers.insert(levelBanner, 0);
            if (room == bannerRoom) {
                levelBanner.setShown(true);
                atExit = true;
            } else {
                levelBanner.setShown(false);
                atExit = false;
            }
        }
    }

    /**
     * Tests a hitbox inset 10 px on every side one step further along moveX and moveY; a blocking
     * tile under any probe undoes the step, otherwise an exit tile at cellPos moves the player to
     * a neighbouring room.
     */
    private void checkBlockedMove() {
        int playerLeft = player.getLeft() + 10;
        int playerTop = player.getTop() + 10;
        int playerWidth = player.getFrameWidth() - 20;
        int playerHeight = player.getFrameHeight() - 20;
        int tileWidth = 15;
        int tileHeight = 15;

        boolean blocked = false;
        // Eight probes as {col, row}: four corners shifted by moveX, four by moveY. With left 50,
        // top 150 and a 30x30 frame the box spans x 60-70, y 160-170; moving right by 10 gives
        // columns 70/15 = 4 and 80/15 = 5 on rows 10 and 11.
        int[][] colliderPoints = new int[][]{{(playerLeft + moveX) / tileWidth, playerTop / tileHeight}, {(playerLeft + moveX) / tileWidth, (playerTop + playerHeight) / tileHeight}, {(playerLeft + moveX + playerWidth) / tileWidth, playerTop / tileHeight}, {(playerLeft + moveX + playerWidth) / tileWidth, (playerTop + playerHeight) / tileHeight}, {playerLeft / tileWidth, (playerTop + moveY) / tileHeight}, {(playerLeft + playerWidth) / tileWidth, (playerTop + moveY) / tileHeight}, {(playerLeft + playerWidth) / tileWidth, (playerTop + moveY + playerHeight) / tileHeight}, {playerLeft / tileWidth, (playerTop + moveY + playerHeight) / tileHeight}};
        for (int i = 0; i < blockingTiles.length; i++) {
            for (int k = 0; k < colliderPoints.length; k++) {
                // Probes are {col, row} while map is [row][col], the reverse of cellAt's {row,
                // col}.
                if (map[colliderPoints[k][1]][colliderPoints[k][0]] == blockingTiles[i]) {
                    blocked = true;
                }
            }
        }
        if (!blocked) {
            for (int i = 0; i < rightTiles.length; i++) {

                // cellPos is {row, col} from cellAt, the leading-edge centre set in movePlayer.
                if (map[cellPos[0]][cellPos[1]] == rightTiles[i]) {
                    // saveRoom receives the old index, before room changes.
                    moveRecorder.saveRoom(room);
                    // x becomes 17, since width - (width - 17) = 17, near the left side of the new
                    // room.
                    player.placeAt((tileLayer.getWidth() - (tileLayer.getWidth() - 17)), player.getTop());
                    // Recomputed so the loops below test the new position against the new room,
                    // not the exit cell just used.
                    cellPos = cellAt(player.getLeft() + player.getFrameWidth(), player.getTop() + player.getFrameHeight() / 2, 15, 15);
                    room += 4;
                    // refreshTiles must run after room changes, because it loads the room for
                    // the new index into map.
                    refreshTiles();
                }
            }
            for (int i = 0; i < downTiles.length; i++) {
                if (map[cellPos[0]][cellPos[1]] == downTiles[i]) {
                    moveRecorder.saveRoom(room);
                    // y becomes 17, near the top of the room below.
                    player.placeAt(player.getLeft(), (tileLayer.getHeight() - (tileLayer.getHeight() - 17)));
                    cellPos = cellAt(player.getLeft() + player.getFrameWidth() / 2, player.getTop() + player.getFrameHeight(), 15, 15);
                    room += 1;
                    refreshTiles();
                }
            }
            for (int i = 0; i < upTiles.length; i++) {
                if (map[cellPos[0]][cellPos[1]] == upTiles[i]) {
                    moveRecorder.saveRoom(room);
                    // y becomes 330 - 70 = 260, near the bottom of the room above.
                    player.placeAt(player.getLeft(), tileLayer.getHeight() - 70);
                    cellPos = cellAt(player.getLeft() + player.getFrameWidth() / 2, player.getTop(), 15, 15);
                    room -= 1;
                    refreshTiles();
                }
            }
            for (int i = 0; i < leftTiles.length; i++) {
                if (map[cellPos[0]][cellPos[1]] == leftTiles[i]) {
                    moveRecorder.saveRoom(room);
                    // x becomes 240 - 55 = 185, near the right side of the room to the left.
                    player.placeAt(tileLayer.getWidth() - 55, player.getTop());
                    cellPos = cellAt(player.getLeft(), player.getTop() + player.getFrameHeight() / 2, 15, 15);
                    room -= 4;
                    refreshTiles();
                }
            }
        } else {
            // undo the last move
            player.moveBy(-moveX, -moveY);
        }

    }

    /**
     * Takes the same lock as countDown, so a time bonus and the clock's decrement do not
     * interleave; cellX is the row and cellY the column, as cellAt returns them.
     */
    private synchronized void collectItemAt(int cellX, int cellY) {
        for (int i = 0; i < collectTiles.length; i++) {
            // Tiles 1-4 become 31 and give 5 time and 18 points; at most one iteration matches,
            // because the cell is cleared on a match.
            if (map[cellX][cellY] == collectTiles[i]) {
                // remove cell
                map[cellX][cellY] = 31;
                timeLeft += timeBonus;
                // how much to score per item
                score += 18;
                // Writing 31 to the layer also replaces any animated id the cell held.
                tileLayer.setCell(cellY, cellX, map[cellX][cellY]);
            }
        }
        // Tile 5 gives twice the time, 10, and 72 points.
        if (map[cellX][cellY] == 5) {
            map[cellX][cellY] = 31;
            tileLayer.setCell(cellY, cellX, map[cellX][cellY]);
            timeLeft += timeBonus << 1;
            score += 72;
        }
        if (level >= 7 && level <= 10) {
            // On levels 7-10, 108 sets the flag for walls 100-103 and adds 25, 97 sets the flag
            // for walls 93-96 and adds 21; the walls open on the next refreshTiles.
            if (map[cellX][cellY] == 108) {
                map[cellX][cellY] = 31;
                clearWalls100To103 = true;
                score += 25;
                tileLayer.setCell(cellY, cellX, map[cellX][cellY]);
            } else if (map[cellX][cellY] == 97) {
                map[cellX][cellY] = 31;
                clearWalls93To96 = true;
                score += 21;
                tileLayer.setCell(cellY, cellX, map[cellX][cellY]);
            }
        }
    }

    /**
     * Maps a pixel point to {row, col} by integer division: (65, 190) with 15x15 tiles gives {12,
     * 4}; Java division truncates toward zero, so -5 maps to 0.
     */
    private static int[] cellAt(int x, int y, int tileWidth, int tileHeight) {
        int colX = x / tileWidth;
        int rowY = y / tileHeight;
        return new int[]{rowY, colX};
    }

    public final void updateGame() {
        // Play logic only: skipped in the chooser and while ready is false during loading.
        if (GameContext.getInstance().getCurrent() == 0 || !ready) {
            return;
        }
        // The exit check runs only in the banner's room; touching the banner ends the run, scores
        // through addScore and keeps the best in Settings.
        if (atExit) {
            if (level != 10) {
                levelBanner.advanceFrame();
            }
            // Can repeat on later frames while overlapping; addScore's flag and saveLevelScore's
            // higher-only write mean repeats change nothing.
            if (player.collides(levelBanner, true)) {
                running = false;
                exiting = true;
                addScore();
                saveLevelScore(level, levelScore);
            }
        }
        if (exiting) {
            // waits 25 frames before key press is acknowledged
            endDelay += 1;
            // FIRE is only accepted after 25 updates spent on the results view.
            if (endDelay > 25) {
                int keyStates = getPressedKeys();
                // tileLayer is dropped here, and the next loadLevel builds a new one.
                if ((keyStates & GameCanvas.FIRE_PRESSED) != 0 && !running) {
                    exiting = false;
                    // remove map
                    worldLayers.remove(tileLayer);
                    tileLayer = null;
                    levelScore = 0;
                    score = 0;
                    totalTimeLeft = 0;
                    completedLevel = 0;
                    //if you're not finished (current level being complete runs next_level)
                    if (level != 10) {
                        // The zero-based index moves on before SETCURRENTLEVEL next runs; with 3
                        // levels unlocked, finishing level 3 makes currentLevel 3 and unlocks a
                        // fourth.
                        currentLevel++;
                        new ActionHandler(this, "SETCURRENTLEVEL", "next").execute();
                        // past level 3 without activation, open the activation screen
                        if (currentLevel > 2 && Activation.getInstance().getState() == 0) {
                            new ActionHandler(this, "OPENMENU", "activationscreen").execute();
                        }
                        // unlock the next level
                        if (currentLevel >= ((PelmeTia) PelmeTia.getInstance()).unlockedLevels) {
                            ((PelmeTia) PelmeTia.getInstance()).unlockedLevels++;
                        }
                    } else if (level == 10) { //run finale
                        // The finale writes the sum of saved bests to entry 0 and to the active
                        // slot.
                        GameContext.getInstance().getEntry(0).setScore(totalSavedScore());
                        GameContext.getInstance().getEntry(0).save();
                        int activeSlot = GameContext.getInstance().getCurrent();
                        GameContext.getInstance().getEntry(activeSlot).setScore(totalSavedScore());
                        GameContext.getInstance().getEntry(activeSlot).save();
                        new ActionHandler(this, "OPENMENU", "youwinscreen").execute();
                    }
                }
            }
        }
        // Splits timeLeft into digit frames, so 137 shows 1, 3, 7; the digits keep their last
        // frames once timeLeft drops to 0.
        if (timeLeft > 0) {
            if (timeLeft == 0) {
                hundredsDigit.showFrame(10);
                tensDigit.showFrame(10);
                onesDigit.showFrame(10);
            } else {
                int hundreds = timeLeft / 100;
                hundredsDigit.showFrame(hundreds);
                int tens = (timeLeft - hundreds * 100) / 10;
                tensDigit.showFrame(tens);
                int ones = timeLeft - (hundreds * 100 + tens * 10);
                onesDigit.showFrame(ones);
            }
        }
    }

    /**
     * Runs once per attempt: levelScore = score*10 + totalTimeLeft*12 + (completedLevel+6)*9. Five
     * pickups (score 90) with 40 left on level 3 give 900 + 480 + 81 = 1461; on time-up timeLeft
     * is 0 or less, so that term adds nothing or subtracts.
     */
    private void addScore() {
        if (scoreCounted) {
            scoreCounted = false;
            totalTimeLeft += timeLeft;
            completedLevel = level;
            levelScore = score * 10 + totalTimeLeft * 12 + (completedLevel + 6) * 9;
        }
    }

    /**
     * Keeps the best score per level under scorelevelN; a missing or unparsable entry counts as 0,
     * so the first positive score is written.
     */
    private static void saveLevelScore(int levelNum, int levelScore) {
        Settings setting = EMidlet.getInstance().getSettings();
        String levelScoreKey = new StringBuffer("scorelevel").append(levelNum).toString();
        int levelSavedScore = 0;

        try {
            levelSavedScore = Integer.parseInt(setting.get(levelScoreKey));
        } catch (Exception e) {
            // no saved valued
        }
        if (levelScore > levelSavedScore) {
            setting.put(new SettingEntry(levelScoreKey, Integer.toString(levelScore)));
        }
    }

    /**
     * Sums saved bests for levels 1 to levelCount, treating missing or unparsable entries as 0.
     */
    private int totalSavedScore() {
        Settings setting = EMidlet.getInstance().getSettings();
        int totalScore = 0;
        for (int i = 1; i <= levelCount; i++) {
            String levelScoreKey = new StringBuffer("scorelevel").append(i).toString();
            try {
                totalScore += Integer.parseInt(setting.get(levelScoreKey));
            } catch (Exception e) {
                // no saved valued
            }
        }
        return totalScore;
    }

    /**
     * Saved best shown in the chooser caption, 0 when none is stored.
     */
    private static int loadLevelScore(int level) {
        int score = 0;
        Settings setting = EMidlet.getInstance().getSettings();
        String levelScoreKey = new StringBuffer("scorelevel").append(level).toString();
        try {
            score = Integer.parseInt(setting.get(levelScoreKey));
        } catch (Exception e) {
            // no saved valued
        }
        return score;
    }

    /**
     * Chooser input only: codes 202 and 221 move back, 208 and 222 move forward, both wrapping
     * within the unlocked levels, and -203, 205 and 225 start the selection.
     */
    public final void onKeyInput(int key) {
        if (GameContext.getInstance().getCurrent() != 0) {
            return;
        }
        switch (key) {
            case 202:
            case 221:
                currentLevel--;
                if (currentLevel < 0) {
                    // With 4 levels unlocked, moving back from index 0 selects index 3.
                    currentLevel = ((PelmeTia) PelmeTia.getInstance()).unlockedLevels - 1;
                }
                break;
            case 208:
            case 222:
                currentLevel++;
                if (currentLevel > ((PelmeTia) PelmeTia.getInstance()).unlockedLevels - 1) {
                    currentLevel = 0;
                }
                break;
            case -203:
            case 205:
            case 225: {
                // Levels past the third need activation; otherwise SETCURRENTLEVEL receives the
                // one-based level number.
                String value = Integer.toString(currentLevel + 1);
                if (currentLevel > 2 && Activation.getInstance().getState() == 0) {
                    new ActionHandler(this, "OPENMENU", "activationscreen").execute();
                } else {
                    new ActionHandler(this, "SETCURRENTLEVEL", value).execute();
                }
            }
            break;
        }

    }

    // decrements the remaining time, returning the value before the decrement; the screen's lock
    // keeps it from overlapping a pickup's bonus in collectItemAt
    static int countDown(LevelScreen screen) {
        // Same monitor as the synchronized collectItemAt; the post-decrement returns 1 when it
        // leaves timeLeft at 0.
        synchronized (screen) {
            return screen.timeLeft--;
        }
    }
}
