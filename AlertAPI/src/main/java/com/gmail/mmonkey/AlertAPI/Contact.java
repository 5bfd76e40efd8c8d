/*
 * A serializable record of one registered player, stored in addressBook.bin through AlertAPI.
 * Phone and email hold the encrypted strings set by AlertAPIListener. A contact starts with terms
 * not accepted and with no send rights until the listener sets them.
 */
package com.gmail.mmonkey.AlertAPI;

import com.gmail.mmonkey.AlertAPI.Utils.Carrier;
import com.gmail.mmonkey.AlertAPI.Utils.ContactMethod;

import java.io.Serializable;
import java.util.ArrayList;

public class Contact implements Serializable {
	
	/**
	 * Changing this makes address books saved earlier unreadable.
	 */
	private static final long serialVersionUID = 488954046635790024L;
	
	private String name;
	private String email;
	private String phone;
	private Carrier carrier;
	/**
	 * Null until setPreference is called.
	 */
	private ContactMethod preference;
	/**
	 * Holds names compared with exact case by contains and remove.
	 */
	private ArrayList<String> ignoreList = new ArrayList<String>();
	private boolean acceptTerms = false;
	private boolean canSend = false;
	private boolean canSendToAll = false;
	
	/**
	 * Used for text contacts; email stays null.
	 */
	protected Contact(String name, String phone, Carrier carrier) {
		this.name = name;
		this.phone = phone;
		this.carrier = carrier;
	}
	
	/**
	 * Used for email contacts; phone and carrier stay null.
	 */
	protected Contact(String name, String email) {
		this.name = name;
		this.email = email;
	}

	protected String getName() {
		return this.name;
	}
	
	protected String getPhone() {
		return this.phone;
	}
	
	protected void setPhone(String phone) {
		this.phone = phone;
	}
	
	protected String getEmail() {
		return this.email;
	}
	
	protected void setEmail(String email) {
		this.email = email;
	}
	
	protected Carrier getCarrier() {
		return this.carrier;
	}
	
	protected void setCarrier(Carrier carrier) {
		this.carrier = carrier;
	}
	
	protected ContactMethod getPreference() {
		return this.preference;
	}
	
	protected void setPreference(ContactMethod preference) {
		this.preference = preference;
	}
	
	protected ArrayList<String> getIgnoreList() {
		return this.ignoreList;
	}
	
	protected boolean addToIgnoreList(String player) {
		// Returns false for a duplicate, so callers can tell the player it was already listed.
		if (!ignoreList.contains(player)) {
			ignoreList.add(player);
			return true;
		}
		return false;
	}
	
	protected boolean removeFromIgnoreList(String player) {
		// Returns false when the name is absent, leaving the list unchanged.
		if (ignoreList.contains(player)) {
			ignoreList.remove(player);
			return true;
		}
		return false;
	}
	
	protected boolean hasAcceptedTerms() {
		return this.acceptTerms;
	}
	
	protected void acceptTerms(boolean hasAccepted) {
		this.acceptTerms = hasAccepted;
	}
	
	protected boolean canSend() {
		return this.canSend;
	}
	
	protected void allowedToSend(boolean canSend) {
		this.canSend = canSend;
	}
	
	protected boolean canSendToAll() {
		return this.canSendToAll;
	}
	
	protected void allowedToSendToAll(boolean canSendToAll) {
		this.canSendToAll = canSendToAll;
	}
	
	protected String getFormattedSuffix() {
		return "@" + carrier.getSuffix();
	}
	
}
