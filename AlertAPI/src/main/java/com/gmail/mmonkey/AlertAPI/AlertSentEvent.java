/*
 * A cancellable Bukkit event that carries a sender name and a list of recipient names. As Bukkit
 * requires, one static HandlerList is returned by both the instance getter and the static getter.
 */
package com.gmail.mmonkey.AlertAPI;

import java.util.ArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class AlertSentEvent extends Event implements Cancellable {
	
	private static final HandlerList handlers = new HandlerList();
	
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;

    }

	private String sender;
	private ArrayList<String> recipients = new ArrayList<String>();
	private boolean cancelled = false;

	public AlertSentEvent(ArrayList<String> recipients) {
		// Replaces the default empty list with the caller's list, keeping the same reference.
		this.recipients = recipients;
	}

	/**
	 * Leaves recipients as an empty list.
	 */
	public AlertSentEvent(String sender) {
		this.sender = sender;
	}

	public AlertSentEvent(String sender, ArrayList<String> recipients) {
		this.sender = sender;
		this.recipients = recipients;
	}

	public String getSender() {
		return this.sender;
	}

	public ArrayList<String> getRecipients() {
		return this.recipients;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

}
