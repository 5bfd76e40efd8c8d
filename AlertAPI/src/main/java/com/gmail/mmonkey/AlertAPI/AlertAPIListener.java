/*
 * Applies contact registration, update and unregister events to the shared AlertAPI.addressBook.
 * Phone numbers and email addresses are stored only after encryption with AlertAPI.cryptograph.
 * Contacts are found by exact-case name, unlike AlertAPI's case-insensitive helpers. Replies to
 * the player go out as colored chat lines.
 */
package com.gmail.mmonkey.AlertAPI;

import com.gmail.mmonkey.AlertAPI.Utils.ContactMethod;
import com.gmail.mmonkey.AlertAPI.Utils.ContactUpdate;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class AlertAPIListener implements Listener {
	
	@EventHandler(priority=EventPriority.HIGH)
	public void onRegister(ContactRegisterEvent event) {
		Player player = event.getPlayer();
		Contact c = null;
		if (event.getContactMethod() == ContactMethod.TEXT_MESSAGE) {
			// The event's contact method decides the form: a text contact stores the phone and
			// carrier, and any other method stores the email.
			c = new Contact(player.getName(), AlertAPI.cryptograph.encrypt(event.getPhone()), event.getCarrier());
		} else {
			c = new Contact(player.getName(), AlertAPI.cryptograph.encrypt(event.getEmail()));
		}
		c.setPreference(event.getContactMethod());
		// The contact is stored before the terms are accepted; acceptTerms stays false until a
		// TERMS update arrives from /terms.
		AlertAPI.addressBook.add(c);
		// Send permissions are copied only at registration; later permission changes do not reach
		// the stored contact.
		if (player.hasPermission("alertapi.send")) {
			c.allowedToSend(true);
		}
		if (player.hasPermission("alertapi.send.all")) {
			c.allowedToSendToAll(true);
		}
		player.sendMessage(ChatColor.GOLD + "You must accept the terms of use to finish registration:");
		player.sendMessage(ChatColor.WHITE + "Standard data fees and text messaging rates may apply");
		player.sendMessage(ChatColor.WHITE + "based on your plan with your mobile phone carrier.");
		player.sendMessage(ChatColor.WHITE + "The developer of this plugin, or any plugin using AlertAPI");
		player.sendMessage(ChatColor.WHITE + "may not be held accountable for:");
		player.sendMessage(ChatColor.WHITE + "Charges which may occur when receiving text messages.");
		player.sendMessage(ChatColor.WHITE + "Phone numbers or email addresses becoming public.");
		player.sendMessage(ChatColor.WHITE + "To accept these terms use command: " + ChatColor.GOLD + "/terms accept" + ChatColor.WHITE + ".");
		player.sendMessage(ChatColor.WHITE + "To decline these terms use command: " + ChatColor.GOLD + "/terms decline" + ChatColor.WHITE + ".");
	}
	
	@EventHandler(priority=EventPriority.HIGH)
	public void onUpdate(ContactUpdateEvent event) {
		Player player = event.getPlayer();
		Contact c = getContact(player.getName());
		// Updates from a player with no contact are ignored without a reply.
		if (c != null) {
			if (event.getContactUpdate() == ContactUpdate.TERMS) {
				// A decline is stored too, so the contact stays registered but marked as not
				// accepting the terms.
				c.acceptTerms(event.getTerms());
				if (event.getTerms()) {
					player.sendMessage(ChatColor.GREEN + "Registration completed!");
				} else {
					player.sendMessage(ChatColor.YELLOW + "You will not be able to receive alerts until you accept the Terms of Use.");
				}
			} else if (event.getContactUpdate() == ContactUpdate.PREFERENCE) {
				// A preference can switch only to a method whose address is already on file; any
				// other method value does nothing.
				if (event.getContactMethod() == ContactMethod.EMAIL_MESSAGE) {
					if (c.getEmail() == null) {
						player.sendMessage(ChatColor.RED + "You do not have a registered email address, you must first " + ChatColor.WHITE + "/register" + ChatColor.RED + " with an email address.");
					} else {
						c.setPreference(event.getContactMethod());
						player.sendMessage(ChatColor.GREEN + "Your default method of contact has been set to " + ChatColor.GOLD + "email messages" + ChatColor.GREEN + ".");
					}
				} else if (event.getContactMethod() == ContactMethod.TEXT_MESSAGE) {
					if (c.getPhone() == null) {
						player.sendMessage(ChatColor.RED + "You do not have a registered phone number, you must first " + ChatColor.WHITE + "/register" + ChatColor.RED + " with a phone number.");
					} else {
						c.setPreference(event.getContactMethod());
						player.sendMessage(ChatColor.GREEN + "Your default method of contact has been set to " + ChatColor.GOLD + "text messages" + ChatColor.GREEN + ".");
					}
				}
			} else if (event.getContactUpdate() == ContactUpdate.PHONE_NUMBER) {
				// A new number replaces the old one, sets the carrier and forces the preference to
				// text messages.
				c.setPhone(AlertAPI.cryptograph.encrypt(event.getUpdate()));
				c.setCarrier(event.getCarrier());
				c.setPreference(ContactMethod.TEXT_MESSAGE);
				// The reply echoes the plaintext number; only the stored copy is encrypted.
				player.sendMessage(ChatColor.GREEN + "Your phone number has been updated to: " + ChatColor.GOLD + event.getUpdate() + ChatColor.GREEN + ".");
				player.sendMessage(ChatColor.GREEN + "Your carrier has been updated to: " + ChatColor.GOLD + event.getCarrier().toString() + ChatColor.GREEN + ".");
			} else if (event.getContactUpdate() == ContactUpdate.EMAIL_ADDRESS) {
				// A new address replaces the old one and forces the preference to email.
				c.setEmail(AlertAPI.cryptograph.encrypt(event.getUpdate()));
				c.setPreference(ContactMethod.EMAIL_MESSAGE);
				player.sendMessage(ChatColor.GREEN + "Your email address has been updated to: " + ChatColor.GOLD + event.getUpdate() + ChatColor.GREEN + ".");
			} else if (event.getContactUpdate() == ContactUpdate.IGNORE_LIST_VIEW) {
				// Builds a comma-separated list; for example, ["Bob", "Ann"] becomes "Bob, Ann".
				// An empty builder is taken to mean an empty list.
				StringBuilder ignored = new StringBuilder();
				for (int i = 0; i < c.getIgnoreList().size(); i++) {
					if (i == 0) {
						ignored.append(c.getIgnoreList().get(i));
					} else {
						ignored.append(", " + c.getIgnoreList().get(i));
					}
				}
				if (ignored.length() > 0) {
					player.sendMessage(ChatColor.GOLD + "Your ignored-players list:");
					player.sendMessage(ignored.toString());
				} else {
					player.sendMessage(ChatColor.RED + "Your ignored-players list is empty.");
				}
			} else if (event.getContactUpdate() == ContactUpdate.IGNORE_LIST_ADD) {
				// Contact.addToIgnoreList returns false for a name already present, compared with
				// exact case.
				if (c.addToIgnoreList(event.getUpdate())) {
					player.sendMessage(ChatColor.GOLD + event.getUpdate() + ChatColor.GREEN + " has been added to your ignored-players list.");
				} else {
					player.sendMessage(ChatColor.GOLD + event.getUpdate() + ChatColor.RED + " is already in your ignored-player list.");
				}
			} else if (event.getContactUpdate() == ContactUpdate.IGNORE_LIST_DEL) {
				if (c.removeFromIgnoreList(event.getUpdate())) {
					player.sendMessage(ChatColor.GOLD + event.getUpdate() + ChatColor.GREEN + " has been removed from your ignored-players list.");
				} else {
					player.sendMessage(ChatColor.GOLD + event.getUpdate() + ChatColor.RED + " is not in your ignored-players list, there is nothing to remove.");
				}
			}
		}
	}
	
	@EventHandler(priority=EventPriority.HIGH)
	public void onUnregister(ContactUnregisterEvent event) {
		Player player = event.getPlayer();
		Contact c = getContact(player.getName());
		if (c != null) {
			// Removing the contact drops it from the file written on the next disable.
			AlertAPI.addressBook.remove(c);
			player.sendMessage(ChatColor.GREEN + "You have successfully unregistered from alerts.");
		}
	}
	
	/**
	 * Returns the first contact whose name equals the given name exactly, or null when none
	 * matches.
	 */
	private Contact getContact(String name) {
		for (int i = 0; i < AlertAPI.addressBook.size(); i++) {
			if (AlertAPI.addressBook.get(i).getName().equals(name)) {
				return AlertAPI.addressBook.get(i);
			}
		}
		return null;
	}
	
}
