/*
 * Handles /register for players with alertapi.receive, taking either "email <address>" or
 * "<carrier> <phone>". Once the address or number passes validation, the player's presence in the
 * address book decides the event. An existing entry gets a ContactUpdateEvent (EMAIL_ADDRESS or
 * PHONE_NUMBER), while a new player gets a ContactRegisterEvent with the matching ContactMethod.
 * Invalid input gets a specific message and a true return; only a wrong argument count returns
 * false.
 */
package com.gmail.mmonkey.AlertAPI.Commands;

import com.gmail.mmonkey.AlertAPI.AlertAPI;
import com.gmail.mmonkey.AlertAPI.ContactRegisterEvent;
import com.gmail.mmonkey.AlertAPI.ContactUpdateEvent;
import com.gmail.mmonkey.AlertAPI.Utils.Carrier;
import com.gmail.mmonkey.AlertAPI.Utils.ContactMethod;
import com.gmail.mmonkey.AlertAPI.Utils.ContactUpdate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Register implements CommandExecutor {
	
	/**
	 * Both fields are reassigned on every validateEmail call and kept on the executor instance, so
	 * the last compiled pattern and matcher persist between commands.
	 */
	private Pattern pattern;
	private Matcher matcher;

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) {
			sender.sendMessage("[AlertAPI] Only players may use /register.");
			return true;
		}
		
		Player player = (Player) sender;
		
		if (!player.hasPermission("alertapi.receive")) {
			player.sendMessage(ChatColor.RED + "You do not have permission!");
			return true;
		}
		
		if (args.length == 2) {
				
			if (args[0].equalsIgnoreCase("email")) {
				
				if (validateEmail(args[1])) {
					
					if (AlertAPI.isInAddressBook(player.getName())) {
						ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.EMAIL_ADDRESS, args[1]);
						Bukkit.getServer().getPluginManager().callEvent(cue);
						return true;
					} else {
						ContactRegisterEvent cre = new ContactRegisterEvent(player, ContactMethod.EMAIL_MESSAGE, args[1]);
						Bukkit.getServer().getPluginManager().callEvent(cre);
						return true;
					}
					
				} else {
					player.sendMessage(ChatColor.GOLD + args[1] + ChatColor.RED + " is and invalid email address.");
					return true;
				}
				
			} else {
				
				// Any first argument other than "email" is looked up as a carrier name. A null
				// lookup is treated as an unknown carrier, and the player is pointed to /carriers.
				if (Carrier.getCarrier(args[0]) != null) {
					
					// All non-digits are stripped before counting: "(555) 123-4567" leaves
					// 5551234567, which is ten digits and passes. The events carry these stripped
					// digits, not the raw text.
					if (args[1].replaceAll("\\D+","").length() >= 10) {
						
						if (AlertAPI.isInAddressBook(player.getName())) {
							ContactUpdateEvent cue = new ContactUpdateEvent(player, ContactUpdate.PHONE_NUMBER, args[1].replaceAll("\\D+",""), Carrier.getCarrier(args[0]));
							Bukkit.getServer().getPluginManager().callEvent(cue);
							return true;
						} else {
							ContactRegisterEvent cre = new ContactRegisterEvent(player, ContactMethod.TEXT_MESSAGE, args[1].replaceAll("\\D+",""), Carrier.getCarrier(args[0]));
							Bukkit.getServer().getPluginManager().callEvent(cre);
							return true;
						}
						
					} else {
						player.sendMessage(ChatColor.GOLD + args[1] + ChatColor.RED + " is an invalid phone number.");
						return true;
					}
					
				} else {
					player.sendMessage(ChatColor.GOLD + args[0] + ChatColor.RED + " is an invalid carrier.");
					player.sendMessage(ChatColor.RED + "Use command:" + ChatColor.WHITE + " /carriers " + ChatColor.RED + "to view supported carriers");
					return true;
				}
			}
		}
		
		player.sendMessage(ChatColor.RED + "Commnand not understood.");
		return false;
	}
	
	/**
	 * The whole string must match: a local part of letters, digits, _, - or + with optional
	 * dot-separated segments, an @, dot-separated domain labels, and a final label of at least two
	 * letters.
	 */
	private boolean validateEmail(String email){
		String EMAIL_PATTERN =
			"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
			"[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

			pattern = Pattern.compile(EMAIL_PATTERN);
			matcher = pattern.matcher(email);
			
			return matcher.matches();
		}
}
