// Stand-in for the ad SDK the game calls on its way out: it shows no ad and ends the MIDlet.
package com.rennolix.efw.manager;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class VservManager {
    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    /** Shows no ad and ends the MIDlet. */
    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
