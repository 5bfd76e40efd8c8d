/*
 * Pairs a Bukkit player with a boolean swap flag, which can be read and changed after
 * construction.
 */
package com.gmail.mmonkey;

import org.bukkit.entity.Player;

public class ToolSwapPlayer {
    Player player;
    boolean swap;

    public ToolSwapPlayer(Player player, boolean swap) {
        this.player = player;
        this.swap = swap;
    }

    public void setSwap(boolean swap) {
        this.swap = swap;
    }

    public boolean getSwap() {
        return this.swap;
    }
}
