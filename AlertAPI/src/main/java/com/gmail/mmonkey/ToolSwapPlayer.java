package com.gmail.mmonkey;

import org.bukkit.entity.Player;

/**
 * Pairs a Bukkit player with an on/off flag for tool swapping; fields are package-visible and
 * mutable.
 */
public class ToolSwapPlayer {
    Player player;
    boolean swap;

    /**
     * No null check is made on the player.
     */
    public ToolSwapPlayer(Player p, boolean bool) {
        player = p;
        swap = bool;
    }

    public void setSwap(boolean bool) {
        this.swap = bool;
    }

    public boolean getSwap() {
        return this.swap;
    }
}
