package com.rennolix.efw.manager;

import unnamed.ImageCache;
import unnamed.LoadListener;

/**
 * What the menus need loaded: their images and the background music.
 */
final class MenuAssets implements LoadListener {
    /**
     * These are the main menu logo and the menu car's frames, the same paths that init loads them
     * from.
     */
    private static final String[] IMAGES = {"/img/start.png", "/img_select_car/car_1.png"};

    static String getBackgroundSound() {
        return "/snd/menu.mid";
    }

    static Runnable createTask() {
        return ImageCache.getInstance().preload(IMAGES, new MenuAssets());
    }

    /**
     * The loading ends here, once the images are in, because MenuLoadTask leaves it open.
     */
    public void onComplete() {
        EMidlet.getInstance().endLoading();
    }
}
