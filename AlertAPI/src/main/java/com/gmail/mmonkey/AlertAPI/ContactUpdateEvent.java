package com.gmail.mmonkey.AlertAPI;

import com.gmail.mmonkey.AlertAPI.Utils.Carrier;
import com.gmail.mmonkey.AlertAPI.Utils.ContactMethod;
import com.gmail.mmonkey.AlertAPI.Utils.ContactUpdate;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * This class represents an update request for
 * the address book.
 * <p>
 * You are unlikely to ever need to directly use a ContactUpdateEvent
 * unless you wish to update a contacts info directly.
 */
public final class ContactUpdateEvent extends Event {
	
	/**
	 * Bukkit finds an event's handlers through a static getHandlerList, so one list is shared by
	 * every instance and both methods must return it.
	 */
	private static final HandlerList handlers = new HandlerList();
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
	
	private Player player;
	private ContactMethod contactMethod;
	private ContactUpdate contactUpdate;
	private String update;
	private Carrier carrier;
	private boolean terms;
	
	/**
	 * Each constructor fills only the fields its kind of update needs; the rest stay null, or
	 * false for terms, so a handler should read only the fields that match getContactUpdate.
	 */
	public ContactUpdateEvent(Player player, ContactUpdate contactUpdate, String update) {
		this.player = player;
		this.contactUpdate = contactUpdate;
		this.update = update;
	}
	
	public ContactUpdateEvent(Player player, ContactUpdate contactUpdate, String update, Carrier carrier) {
		this.player = player;
		this.contactUpdate = contactUpdate;
		this.update = update;
		this.carrier = carrier;
	}
	
	/**
	 * Passing false records a declined terms request, which is the same value the other
	 * constructors leave behind.
	 */
	public ContactUpdateEvent(Player player, ContactUpdate contactUpdate, boolean terms) {
		this.player = player;
		this.contactUpdate = contactUpdate;
		this.terms = terms;
	}
	
	public ContactUpdateEvent(Player player, ContactUpdate contactUpdate, ContactMethod contactMethod) {
		this.player = player;
		this.contactUpdate = contactUpdate;
		this.contactMethod = contactMethod;
	}
	
	public ContactUpdateEvent(Player player, ContactUpdate contactUpdate) {
		this.player = player;
		this.contactUpdate = contactUpdate;
	}
	
	/**
	 * @return the player in this ContactUpdateEvent
	 */
	protected Player getPlayer() { return this.player; }
	
	/**
	 * @return the ContactMethod in this ContactUpdateEvent
	 */
	protected ContactMethod getContactMethod() { return this.contactMethod; }
	
	/**
	 * @return the ContactUpdate in this ContactUpdateEvent
	 */
	protected ContactUpdate getContactUpdate() { return this.contactUpdate; }
	
	/**
	 * @return the update string in this ContactUpdateEvent
	 */
	protected String getUpdate() { return this.update; }
	
	/**
	 * @return the Carrier in this ContactUpdateEvent
	 */
	protected Carrier getCarrier() { return this.carrier; }
	
	/**
	 * @return true if terms were accepted; false if declined
	 */
	protected boolean getTerms() { return this.terms; }
}
