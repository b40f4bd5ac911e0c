package com.rennolix.efw.manager;

import javax.microedition.midlet.MIDlet;

/**
 * Values from the application descriptor (JAD). The leaderboard fields hold the purchase SMS:
 * its text, the number it goes to and how many times it is tried.
 */
public final class GameProperties {
    public boolean enabled;
    public String producer;
    public String partnerId;
    public String userId;
    public String leaderboardUrl;
    public String leaderboardKey;
    public long leaderboardId;

    public GameProperties(MIDlet midlet) {
        // Only the exact text true enables it, so a missing property gives false.
        enabled = "true".equals(midlet.getAppProperty("MoreGames-Enabled"));
        producer = midlet.getAppProperty("Producer");
        partnerId = midlet.getAppProperty("Partner-Id");
        userId = midlet.getAppProperty("User-Id");
        leaderboardUrl = midlet.getAppProperty("Purchase-Text");
        leaderboardKey = midlet.getAppProperty("Purchase-Number");
        // One try is the default when Purchase-Retries is missing or not a number. " 3 " gives 3,
        // and zero or a negative value is kept as read.
        leaderboardId = 1;
        String retries = midlet.getAppProperty("Purchase-Retries");
        if (retries != null) {
            try {
                leaderboardId = Long.parseLong(retries.trim());
            } catch (NumberFormatException e) {
                // keep one try
            }
        }
    }
}
