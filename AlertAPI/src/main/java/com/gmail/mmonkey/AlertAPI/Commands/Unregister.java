/*
 * Handles /unregister with no arguments. A registered player fires a ContactUnregisterEvent for
 * listeners to remove their entry, while an unregistered one is told there is nothing to remove.
 */
package com.gmail.mmonkey.AlertAPI.Commands;

import com.gmail.mmonkey.AlertAPI.AlertAPI;
import com.gmail.mmonkey.AlertAPI.ContactUnregisterEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Unregister implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) {
			sender.sendMessage("[AlertAPI] Only players may use /unregister.");
			return true;
		}
		
		Player player = (Player) sender;
		
		// Any argument makes the command unrecognized and returns false, so Bukkit shows usage. No
		// permission node is checked here.
		if (args.length == 0) {
			
			if (AlertAPI.isInAddressBook(player.getName())) {
				ContactUnregisterEvent cue = new ContactUnregisterEvent(player);
				Bukkit.getServer().getPluginManager().callEvent(cue);
				return true;
			} else {
				player.sendMessage(ChatColor.RED + "You are not registered, there is nothing to unregister.");
				return true;
			}
		}
		
		player.sendMessage(ChatColor.RED + "Command not understood.");
		return false;
	}

}
