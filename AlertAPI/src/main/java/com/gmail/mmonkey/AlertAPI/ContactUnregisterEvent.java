/*
 * Holds the one player given at construction, which listeners read back through getPlayer.
 */
package com.gmail.mmonkey.AlertAPI;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired to remove the player's contact from the address book.
 */
public final class ContactUnregisterEvent extends Event {
	
	/**
	 * Bukkit looks up an event's listeners through the static getHandlerList, so getHandlers
	 * returns this same shared list.
	 */
	private static final HandlerList handlers = new HandlerList();
	
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

	private Player player;

	public ContactUnregisterEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return this.player;
	}

}
