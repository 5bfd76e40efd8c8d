/*
 * Handles /terms. With no arguments it shows the Terms of Use text. With "accept" or "decline" it
 * fires a ContactUpdateEvent of type TERMS carrying true or false for a listener to record. Both
 * choices require the player to be in the address book already, so registration must come before
 * acceptance. No permission node is checked, and any other word or argument count returns false.
 */
package com.gmail.mmonkey.AlertAPI.Commands;

import com.gmail.mmonkey.AlertAPI.AlertAPI;
import com.gmail.mmonkey.AlertAPI.ContactUpdateEvent;
import com.gmail.mmonkey.AlertAPI.Utils.ContactUpdate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Terms implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) {
			sender.sendMessage("[AlertAPI] Only players may use /terms.");
			return true;
		}
		
		Player player = (Player) sender;
		
		// The text is shown to any player, registered or not, so the terms can be read before
		// registering.
		if (args.length == 0) {
			player.sendMessage(ChatColor.GOLD + "AlertAPI Terms of use:");
			player.sendMessage(ChatColor.WHITE + "Standard data fees and text messaging rates may apply");
			player.sendMessage(ChatColor.WHITE + "based on your plan with your mobile phone carrier.");
			player.sendMessage(ChatColor.WHITE + "The developer of this plugin, or any plugin using AlertAPI");
			player.sendMessage(ChatColor.WHITE + "may not be held accountable for:");
			player.sendMessage(ChatColor.WHITE + "Charges which may occur when receiving text messages.");
			player.sendMessage(ChatColor.WHITE + "Phone numbers or email addresses becoming public.");
			player.sendMessage(ChatColor.WHITE + "You may opt out of alert delivery from this server");
			player.sendMessage(ChatColor.WHITE + "by using command: " + ChatColor.GOLD + "/unregister" + ChatColor.WHITE + ".");
			return true;
		}
		
		if (args.length == 1) {
			
			if (args[0].equalsIgnoreCase("accept")) {
				
				// Unregistered players are pointed to /register instead of firing an event, since
				// there is no entry yet to mark as accepted.
				if (AlertAPI.isInAddressBook(player.getName())) {
					ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.TERMS, true);
					Bukkit.getServer().getPluginManager().callEvent(cue);
					return true;
				} else {
					player.sendMessage(ChatColor.RED + "You must register to accept the Terms of Use.");
					player.sendMessage(ChatColor.RED + "To register use command: " + ChatColor.WHITE + "/register");
					return true;
				}
				
			}
			
			// Declining fires the same event type with false and does not remove the entry.
			// /unregister, named in the terms text, is the separate way to leave.
			if (args[0].equalsIgnoreCase("decline")) {
				
				if (AlertAPI.isInAddressBook(player.getName())) {
					ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.TERMS, false);
					Bukkit.getServer().getPluginManager().callEvent(cue);
					return true;
				} else {
					player.sendMessage(ChatColor.RED + "You haven't registered, there is nothing to decline.");
					return true;
				}
			}
			
			player.sendMessage(ChatColor.RED + "Command not understood.");
			return false;
			
		}
		
		player.sendMessage(ChatColor.RED + "Command not understood.");
		return false;
	}

}
