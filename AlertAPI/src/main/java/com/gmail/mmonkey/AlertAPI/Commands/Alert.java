/*
 * Handles /alert for players who hold alertapi.send and are in the address book. It joins every
 * argument after the first into one message. When the first argument is "all" the message goes to
 * AlertAPI.sendAll; otherwise the first argument is the recipient name and the message goes to
 * AlertAPI.send. The returned SendResult decides the reply: success, a terms or address-book
 * notice, delivery in chat when the recipient is online, or a generic error that is also logged.
 */
package com.gmail.mmonkey.AlertAPI.Commands;

import com.gmail.mmonkey.AlertAPI.AlertAPI;
import com.gmail.mmonkey.AlertAPI.Utils.SendResult;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Alert implements CommandExecutor {

	/**
	 * Unhandled SendResult values are written to the shared "Minecraft" logger, so the player's
	 * generic error message has a matching log line.
	 */
	private static Logger log = Logger.getLogger("Minecraft");
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) {
			sender.sendMessage("[AlertAPI] Only players may use /alert.");
			return true;
		}
		
		Player player = (Player) sender;
		
		if (!player.hasPermission("alertapi.send")) {
			player.sendMessage(ChatColor.RED + "You do not have permission!");
			return true;
		}
		
		if (!AlertAPI.isInAddressBook(player.getName())) {
			player.sendMessage(ChatColor.RED + "You must be registered to use " + ChatColor.WHITE + "/alert" + ChatColor.RED + ".");
			return true;
		}
		
		// A target and at least one word of text are needed. With fewer arguments the method falls
		// through to return false, which makes Bukkit show the command's usage.
		if (args.length >= 2) {
			
			// "all" is matched before any player name, so a recipient literally named all cannot
			// be messaged one-to-one. Broadcasting also needs the extra alertapi.send.all node.
			if (args[0].equalsIgnoreCase("all")) {
				
				if (!player.hasPermission("alertapi.send.all")) {
					player.sendMessage(ChatColor.RED + "You do not have permission!");
					return true;
				}
				
				StringBuilder message = new StringBuilder();
				
				// Joins args[1..] with single spaces and no trailing space, e.g. [all, server,
				// restart] gives "server restart".
				for (int i = 1; i < args.length; i++) {
					if (i == args.length - 1) {
						message.append(args[i]);
					} else {
						message.append(args[i] + " ");
					}
				}
				
				SendResult result = AlertAPI.sendAll(player.getName(), message.toString());
				
				// Results are checked in order: success first, then the known refusals, and
				// anything left is treated as an error.
				if (result.isSent()) {
					player.sendMessage(ChatColor.GREEN + "Message sent!");
					return true;
				}
				
				if (result == SendResult.SENDER_HAS_NOT_ACCEPTED_TERMS) {
					player.sendMessage(ChatColor.RED + "You must accept the Terms of Use before you can send messages.");
					player.sendMessage(ChatColor.RED + "To accept the Terms of Use, use command " + ChatColor.WHITE + "/terms accept" + ChatColor.RED + ".");
					return true;
				}
				
				if (result == SendResult.NO_CONTACTS_FOUND) {
					player.sendMessage(ChatColor.RED + "No other contacts found in address book, message not sent.");
					return true;
				}
				
				player.sendMessage(ChatColor.RED + "There was an error sending message, see log for more information.");
				log.info("[AlertAPI] Error sending message from " + player.getName() + ": " + result.toString());
				return true;
			}
			
			StringBuilder message = new StringBuilder();
			
			for (int i = 1; i < args.length; i++) {
				if (i == args.length - 1) {
					message.append(args[i]);
				} else {
					message.append(args[i] + " ");
				}
			}
			
			SendResult result = AlertAPI.send(player.getName(), args[0], message.toString());
			
			if (result.isSent()) {
				player.sendMessage(ChatColor.GREEN + "Message sent!");
				return true;
			}
			
			// When the API reports the recipient online, the message is delivered here in chat
			// instead, as a header naming the sender followed by the joined text.
			if (result == SendResult.RECIPIENT_ONLINE) {
				player.sendMessage(ChatColor.GOLD + args[0] + ChatColor.GREEN + " is online, message sent via chat.");
				Player recipient = Bukkit.getPlayer(args[0]);
				recipient.sendMessage(ChatColor.GOLD + player.getName() + ChatColor.GREEN + " has sent you a message:");
				recipient.sendMessage(message.toString());
				return true;
			}
			
			if (result == SendResult.SENDER_HAS_NOT_ACCEPTED_TERMS) {
				player.sendMessage(ChatColor.RED + "You must accept the Terms of Use before you can send messages.");
				player.sendMessage(ChatColor.RED + "To accept the Terms of Use, use command " + ChatColor.WHITE + "/terms accept" + ChatColor.RED + ".");
				return true;
			}
			
			if (result == SendResult.RECIPIENT_NOT_IN_ADDRESS_BOOK) {
				player.sendMessage(ChatColor.RED + "Recipient was not found in address book, message not sent.");
				return true;
			}
			
			if (result == SendResult.RECIPIENT_HAS_NOT_ACCEPTED_TERMS) {
				player.sendMessage(ChatColor.RED + "Recipient has not accepted the Terms of Use, message not sent.");
				return true;
			}
			
			// Any other SendResult reaches the player only as a generic error, and its name goes
			// to the log.
			player.sendMessage(ChatColor.RED + "There was an error sending message, see log for more information.");
			log.info("[AlertAPI] Error sending message from " + player.getName() + ": " + result.toString());
			return true;
		}
		
		player.sendMessage(ChatColor.RED + "Command not understood.");
		return false;
	}

}
