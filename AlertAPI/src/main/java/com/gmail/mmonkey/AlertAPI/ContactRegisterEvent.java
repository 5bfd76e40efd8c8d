/*
 * A Bukkit event that asks the listener to register a player for alerts. One constructor takes an
 * email address and the other takes a phone number and carrier; fields used only by the other
 * constructor stay null. The getters other than getPlayer are protected, so only code in this
 * package, such as AlertAPIListener, reads the details.
 */
package com.gmail.mmonkey.AlertAPI;

import com.gmail.mmonkey.AlertAPI.Utils.Carrier;
import com.gmail.mmonkey.AlertAPI.Utils.ContactMethod;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class ContactRegisterEvent extends Event {
	
	private static final HandlerList handlers = new HandlerList();
	
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

	private Player player;
	private ContactMethod contactMethod;
	private String email;
	private String phone;
	private Carrier carrier;

	public ContactRegisterEvent(Player player, ContactMethod contactMethod, String email) {
		this.player = player;
		this.contactMethod = contactMethod;
		this.email = email;
	}

	/**
	 * The listener chooses phone or email from contactMethod, not from which constructor was used,
	 * so the two must agree.
	 */
	public ContactRegisterEvent(Player player, ContactMethod contactMethod, String phone, Carrier carrier) {
		this.player = player;
		this.contactMethod = contactMethod;
		this.phone = phone;
		this.carrier = carrier;
	}

	public Player getPlayer() {
		return this.player;
	}

	protected ContactMethod getContactMethod() {
		return this.contactMethod;
	}
	
	protected String getEmail() {
		return this.email;
	}
	
	protected String getPhone() {
		return this.phone;
	}
	
	protected Carrier getCarrier() {
		return this.carrier;
	}

}
