/*
 * Handles /carriers by sending the player a comma-separated list of every Carrier's name. Any
 * argument makes the command unrecognized and returns false.
 */
package com.gmail.mmonkey.AlertAPI.Commands;

import com.gmail.mmonkey.AlertAPI.Utils.Carrier;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Carriers implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) {
			sender.sendMessage("[AlertAPI] Only players may use /carriers.");
			return true;
		}
		
		Player player = (Player) sender;
		
		if (args.length == 0) {
			
			StringBuilder carriers = new StringBuilder();
			
			for (Carrier c : Carrier.values()) {
				// An empty builder marks the first name, so separators go only between names,
				// giving "A, B, C" with no leading comma.
				if (carriers.length() == 0) {
					carriers.append(c.getName());
				} else {
					carriers.append(", " + c.getName());
				}
			}
			
			player.sendMessage(ChatColor.GOLD + "[AlertAPI] Supported Carriers:");
			player.sendMessage(carriers.toString());
			return true;
		}
		
		player.sendMessage(ChatColor.RED + "Command not understood.");
		return false;
	}
	
}
