/*
 * Handles /alertpref, letting a registered player with alertapi.receive choose how alerts reach
 * them. A single argument of "email", "sms" or "text", in any case, becomes a ContactUpdateEvent
 * of type PREFERENCE carrying the matching ContactMethod, which is fired through the plugin
 * manager for a listener to apply. Any other word or argument count gets "Command not understood."
 * and a false return, so Bukkit prints usage.
 */
package com.gmail.mmonkey.AlertAPI.Commands;

import com.gmail.mmonkey.AlertAPI.AlertAPI;
import com.gmail.mmonkey.AlertAPI.ContactUpdateEvent;
import com.gmail.mmonkey.AlertAPI.Utils.ContactMethod;
import com.gmail.mmonkey.AlertAPI.Utils.ContactUpdate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AlertPreference implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) {
			sender.sendMessage("[AlertAPI] Only players may use /alertpref.");
			return true;
		}
		
		Player player = (Player) sender;
		
		if (!player.hasPermission("alertapi.receive")) {
			player.sendMessage(ChatColor.RED + "You do not have permission!");
			return true;
		}
		
		if (!AlertAPI.isInAddressBook(player.getName())) {
			player.sendMessage(ChatColor.RED + "You must be registered to use " + ChatColor.WHITE + "/alertpref" + ChatColor.RED + ".");
			return true;
		}
		
		// Exactly one argument is accepted, and "sms" and "text" are aliases that map to the same
		// TEXT_MESSAGE method.
		if (args.length == 1) {
			
			if (args[0].equalsIgnoreCase("email")) {
				ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.PREFERENCE, ContactMethod.EMAIL_MESSAGE);
				Bukkit.getServer().getPluginManager().callEvent(cue);
				return true;
			}
			
			if (args[0].equalsIgnoreCase("sms") || args[0].equalsIgnoreCase("text")) {
				ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.PREFERENCE, ContactMethod.TEXT_MESSAGE);
				Bukkit.getServer().getPluginManager().callEvent(cue);
				return true;
			}
			
			player.sendMessage(ChatColor.RED + "Command not understood.");
			return false;
		}
		
		player.sendMessage(ChatColor.RED + "Command not understood.");
		return false;
	}

}
