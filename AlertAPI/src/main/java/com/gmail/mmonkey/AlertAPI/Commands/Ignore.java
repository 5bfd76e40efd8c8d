/*
 * Handles /ignore for registered players with alertapi.receive by turning the arguments into
 * ContactUpdateEvents, which are fired for a listener to act on the ignore list. One argument
 * either views the list ("list") or adds that name. Two arguments remove args[1] when the first is
 * a delete keyword. The command keeps no state and sends no confirmation itself.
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

public class Ignore implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) {
			sender.sendMessage("[AlertAPI] Only players may use /ignore.");
			return true;
		}
		
		Player player = (Player) sender;
		
		if (!player.hasPermission("alertapi.receive")) {
			player.sendMessage(ChatColor.RED + "You do not have permission!");
			return true;
		}
		
		if (!AlertAPI.isInAddressBook(player.getName())) {
			player.sendMessage(ChatColor.RED + "You must be registered to use " + ChatColor.WHITE + "/ignore" + ChatColor.RED + ".");
			return true;
		}
		
		if (args.length == 1) {
			
			// "list" is tested before the add case, so it always means view and can never be added
			// as a name.
			if (args[0].equalsIgnoreCase("list")) {
				ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.IGNORE_LIST_VIEW);
				Bukkit.getServer().getPluginManager().callEvent(cue);
				return true;
			}
			
			ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.IGNORE_LIST_ADD, args[0]);
			Bukkit.getServer().getPluginManager().callEvent(cue);
			return true;
		}
		
		if (args.length == 2) {
			
			// Four interchangeable keywords are compared without case: del, delete, rem and
			// remove. For example, /ignore rem Steve fires IGNORE_LIST_DEL for Steve.
			if (args[0].equalsIgnoreCase("del") || args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("rem") || args[0].equalsIgnoreCase("remove")) {
				ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.IGNORE_LIST_DEL, args[1]);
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
