package com.gmail.mmonkey.AlertAPI;

import com.gmail.mmonkey.AlertAPI.Utils.ContactMethod;
import com.gmail.mmonkey.AlertAPI.Utils.SendResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sends alerts through one configured SMTP account, as e-mail or as text messages delivered
 * through an e-mail address. Every public entry point checks recipients synchronously, fires an
 * AlertSentEvent, and only then hands the SMTP work to an asynchronous Bukkit task.
 */
public class MessageSender {

	private String email;
	private String displayName;
	private String host;
	private int port;
	private String username;
	private String password;
	private String emailSubject;
	private String smsSubject;
	protected ArrayList<BukkitTask> sendTasks = new ArrayList<BukkitTask>();
	
	private AlertAPI plugin;
	
	/**
	 * The password is kept exactly as passed in and is run through AlertAPI.cryptograph.decrypt
	 * each time it is used. The same goes for contact e-mail addresses and phone numbers read
	 * later, so they are expected to arrive in encrypted form.
	 */
	protected MessageSender (String email, String displayName, String host, int port, String username, String password, String emailSubject, String smsSubject, AlertAPI plugin) {
		this.email = email;
		this.displayName = displayName;
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.emailSubject = emailSubject; 
		this.smsSubject = smsSubject;
		this.plugin = plugin;
	}
	
	// send System alert to recipient
	protected SendResult send(String recipient, String message) {		
		// return RECIPIENT_NOT_IN_ADDRESS_BOOK if the recipient is not in the list of available contacts
		if (!AlertAPI.isInAddressBook(recipient)) {
			return SendResult.RECIPIENT_NOT_IN_ADDRESS_BOOK;
		}
		// retrieve the contact that will receive the message
		Contact to = getContact(recipient);
		// return UNABLE_TO_RETRIEVE_RECIPIENT if there is any problem retrieving the correct Recipient Contact
		if (to == null) {
			return SendResult.UNABLE_TO_RETRIEVE_RECIPIENT;
		}
		// return RECIPIENT_ONLINE if the recipient is online
		if (isOnline(to) && !plugin.messageOnlinePlayers) {
			return SendResult.RECIPIENT_ONLINE;
		}
		// return RECIPIENT_HAS_NOT_ACCEPTED_TERMS if the terms of agreement has not been accepted by the recipient
		if (!to.hasAcceptedTerms()) {
			return SendResult.RECIPIENT_HAS_NOT_ACCEPTED_TERMS;
		}
		// Call an Alert Send Event so that if any plugins wants to modify the alert or cancel it they can
		ArrayList<String> recips = new ArrayList<String>();
		recips.add(recipient);
		AlertSentEvent ase = new AlertSentEvent(recips);
		// The event fires on the calling thread before anything is scheduled, so a listener that
		// cancels it prevents the task from ever being created.
		Bukkit.getServer().getPluginManager().callEvent(ase);
		// if the event has been cancelled, we're done, return ALERT_SEND_EVENT_WAS_CANCELLED
		if (ase.isCancelled()) {
			return SendResult.ALERT_SEND_EVENT_WAS_CANCELLED;
		}
		// send the message asynchronously
		BukkitTask task = plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {

			// This runs off the main server thread, so the slow SMTP connect and send never stall
			// the game tick. It captures to, message and the subjects, which must not be changed
			// after scheduling.
			@Override
			public void run() {
				// configure the SMTP connection
				Properties props = new Properties();
		        props.put("mail.smtp.auth", "true");
		        if(plugin.ssl) {
		        	// With ssl on, the connection is TLS from the first byte through the socket
		        	// factory on the configured port. Otherwise it starts in plain text and
		        	// must upgrade with STARTTLS, or nothing is sent.
		        	props.put("mail.smtp.socketFactory.port", port);
		        	props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
		        }
		        else {		        	
		        	props.put("mail.smtp.starttls.enable", "true");
		        	props.put("mail.smtp.starttls.required", "true");
		        }
		        props.put("mail.smtp.host", host);
		        props.put("mail.smtp.port", port);
				
				// get the session from the SMTP server
				Session session = Session.getInstance(props,
		                new Authenticator() {
		                        @Override
								protected PasswordAuthentication getPasswordAuthentication() {
		                                return new PasswordAuthentication(username, AlertAPI.cryptograph.decrypt(password));
		                        }
		                }
		        );
				try {
					Message m = new MimeMessage(session);
		            m.setFrom(new InternetAddress( email, displayName ) );
		            // if sending the message via email
		            if (to.getPreference() == ContactMethod.EMAIL_MESSAGE ) {
		            	// The contact's e-mail is stored encrypted, so it must be decrypted before
		            	// parsing, or the parse would see ciphertext.
		            	m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(AlertAPI.cryptograph.decrypt(to.getEmail())));
		            	m.setSubject(emailSubject);
		            }
		            // sending via text message
		            else if (to.getPreference() == ContactMethod.TEXT_MESSAGE) {
		            	// A text message is addressed by appending the contact's formatted suffix
		            	// directly to the decrypted phone number, with no separator. The result is
		            	// parsed as an ordinary e-mail address.
		            	m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(AlertAPI.cryptograph.decrypt(to.getPhone())+to.getFormattedSuffix()));
		            	m.setSubject(smsSubject);
		            }		            
		            m.setText(message);
		            try (Transport t = session.getTransport("smtp")) {
		            	// The credentials are also passed here explicitly, so the connection does not
		            	// depend on the Authenticator alone being consulted.
		            	t.connect(host, port, username, AlertAPI.cryptograph.decrypt(password));
		            	t.sendMessage(m, m.getAllRecipients());
		            }
				} catch (MessagingException me) {me.printStackTrace();}
					catch (UnsupportedEncodingException uee) {uee.printStackTrace();}
			}
		});
		// keep track of the scheduled task
		sendTasks.add(task);
	
		// SUCCESS only means the task was scheduled. Any SMTP failure happens later on the async
		// thread and never reaches this return value.
		return SendResult.SUCCESS;
	}

	// send Player alert to recipient
	protected SendResult send(String sender, String recipient, String message) {		
		// return SENDER_NOT_IN_ADDRESS_BOOK if the sender is not in the list of available contacts
		if (!AlertAPI.isInAddressBook(sender)) {
			return SendResult.SENDER_NOT_IN_ADDRESS_BOOK;
		}
		// return RECIPIENT_NOT_IN_ADDRESS_BOOK if the recipient is not in the list of available contacts
		if (!AlertAPI.isInAddressBook(recipient)) {
			return SendResult.RECIPIENT_NOT_IN_ADDRESS_BOOK;
		}
		// retrieve the contact that will receive the message
		Contact to = getContact(recipient);
		// return UNABLE_TO_RETRIEVE_RECIPIENT if there is any problem retrieving the correct Recipient Contact
		if (to == null) {
			return SendResult.UNABLE_TO_RETRIEVE_RECIPIENT;
		}
		// retrieve the contact that will send the message
		Contact from = getContact(sender);
		// return UNABLE_TO_RETRIEVE_SENDER if we can't retrieve a sender contact
		if (from == null) {
			return SendResult.UNABLE_TO_RETRIEVE_SENDER;
		}
		// return SENDER_NOT_ALLOWED_TO_SEND_MESSAGES if the sender is not permitted to send messages
		if (!from.canSend()) {
			return SendResult.SENDER_NOT_ALLOWED_TO_SEND_MESSAGES;
		}
		// return RECIPIENT_ONLINE if the recipient is online
		if (isOnline(to) && !plugin.messageOnlinePlayers) {
			return SendResult.RECIPIENT_ONLINE;
		}
		// return RECIPIENT_HAS_NOT_ACCEPTED_TERMS if the terms of agreement has not been accepted by the recipient
		if (!to.hasAcceptedTerms()) {
			return SendResult.RECIPIENT_HAS_NOT_ACCEPTED_TERMS;
		}
		// return SENDER_HAS_NOT_ACCEPTED_TERMS if the terms of agreement has not been accepted by the sender
		if (!from.hasAcceptedTerms()) {
			return SendResult.SENDER_HAS_NOT_ACCEPTED_TERMS;
		} 
		// return SENDER_IS_ON_RECIPIENTS_IGNORE_LIST if the sender is on the recipient's ignore list
		for (int i = 0; i < to.getIgnoreList().size(); i++) {
			if (to.getIgnoreList().get(i).equals(from.getName())) {
				return SendResult.SENDER_IS_ON_RECIPIENTS_IGNORE_LIST;
			}
		}
		// Call an Alert Send Event so that if any plugins wants to modify the alert or cancel it they can
		ArrayList<String> recips = new ArrayList<String>();
		recips.add(recipient);
		AlertSentEvent ase = new AlertSentEvent(sender, recips);
		Bukkit.getServer().getPluginManager().callEvent(ase);
		// if the event has been cancelled, we're done, return ALERT_SEND_EVENT_WAS_CANCELLED
		if (ase.isCancelled()) {
			return SendResult.ALERT_SEND_EVENT_WAS_CANCELLED;
		}
		
		// send the message asynchronously
		BukkitTask task = plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {

			@Override
			public void run() {
				// configure the SMTP connection
				Properties props = new Properties();
		        props.put("mail.smtp.auth", "true");
		        if(plugin.ssl) {
		        	props.put("mail.smtp.socketFactory.port", port);
		        	props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
		        }
		        else {		        	
		        	props.put("mail.smtp.starttls.enable", "true");
		        	props.put("mail.smtp.starttls.required", "true");
		        }
		        props.put("mail.smtp.host", host);
		        props.put("mail.smtp.port", port);
				
				// get the session from the SMTP server
				Session session = Session.getInstance(props,
		                new Authenticator() {
		                        @Override
								protected PasswordAuthentication getPasswordAuthentication() {
		                                return new PasswordAuthentication(username,  AlertAPI.cryptograph.decrypt(password));
		                        }
		                }
		        );
				try {
		            // replies go to the sender's e-mail address
		            Address[] replyTo = from.getEmail() == null ? new Address[0] : new Address[] {new InternetAddress(AlertAPI.cryptograph.decrypt(from.getEmail()))};
		            
		        	Message m = new MimeMessage(session);
		            // The From address is always the configured account. Only the display name
		            // becomes the sending player's name, so mail servers still see the
		            // authenticated sender.
		            m.setFrom(new InternetAddress( email, sender ) );
		            // if sending the message via email
		            if (to.getPreference() == ContactMethod.EMAIL_MESSAGE ) {
		            	m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(AlertAPI.cryptograph.decrypt(to.getEmail())));
		            	m.setSubject(emailSubject);
		                if (replyTo.length != 0) {
		                	m.setReplyTo(replyTo);
		                }
		            }
		            // sending via text message
		            else if (to.getPreference() == ContactMethod.TEXT_MESSAGE) {
		            	m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(AlertAPI.cryptograph.decrypt(to.getPhone())+to.getFormattedSuffix()));
		            	// Text recipients get the sender's name in the subject, because a text
		            	// message shows no From display name.
		            	m.setSubject("Alert from "+sender);
		            }		            
		            m.setText(message);
		            try (Transport t = session.getTransport("smtp")) {
		            	t.connect(host, port, username, AlertAPI.cryptograph.decrypt(password));
		            	t.sendMessage(m, m.getAllRecipients());
		            }
				} catch (MessagingException me) {me.printStackTrace();}
					catch (UnsupportedEncodingException uee) {uee.printStackTrace();}
			}
			
		});
		// keep track of the scheduled task
		sendTasks.add(task);

		return SendResult.SUCCESS;
	}
	
	// send System alert to each recipient on the list
	protected SendResult send(ArrayList<String> recipients, String message) {
		// The result holds only names found in the address book. Unknown names are dropped
		// silently, and NO_CONTACTS_FOUND is returned only when none at all matched.
		ArrayList<Contact> to = new ArrayList<Contact>();
		// get a list of contacts out of the list of recipients we were given
		for (int i = 0; i < recipients.size(); i++) {
			// if the recipients is in the list of available contacts
			if (AlertAPI.isInAddressBook(recipients.get(i))) {
				// add the contact to the list of contacts to send messages to
				to.add(getContact(recipients.get(i)));
			}
		}
		// return NO_CONTACTS_FOUND if there were no contacts found
		if (to.isEmpty()) {
			return SendResult.NO_CONTACTS_FOUND;
		}
		// check each recipient; since the sender is a System Message we're not going to consider ignore lists
		for (int i = 0; i < to.size(); i++) {
			// if the recipient is online, remove them from the list of contacts to receive the message
			if (isOnline(to.get(i)) && !plugin.messageOnlinePlayers) {
				// Removing at i shifts the next contact into slot i, and i-- makes the loop test
				// that slot again. Example: for [A, B, C] with A removed at i = 0, i becomes -1
				// and then 0, so B is checked next.
				to.remove(i);
				i--;
			}
			// if the recipient has not accepted the terms of agreement, remove them from the list of
			// contacts to receive messages
			else if (!to.get(i).hasAcceptedTerms()) {
				to.remove(i);
				i--;
			}
		}
		// Call an Alert Send Event so that if any plugins wants to modify the alert or cancel it they can
		AlertSentEvent ase = new AlertSentEvent(recipients);
		Bukkit.getServer().getPluginManager().callEvent(ase);
		// if the event has been cancelled, we're done, return ALERT_SEND_EVENT_WAS_CANCELLED
		if (ase.isCancelled()) {
			return SendResult.ALERT_SEND_EVENT_WAS_CANCELLED;
		}
		
		// send the message asynchronously
		BukkitTask task = plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {

			@Override
			public void run() {
				// configure the SMTP connection
				Properties props = new Properties();
		        props.put("mail.smtp.auth", "true");
		        if(plugin.ssl) {
		        	props.put("mail.smtp.socketFactory.port", port);
		        	props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
		        }
		        else {		        	
		        	props.put("mail.smtp.starttls.enable", "true");
		        	props.put("mail.smtp.starttls.required", "true");
		        }
		        props.put("mail.smtp.host", host);
		        props.put("mail.smtp.port", port);
				
				// get the session from the SMTP server
				Session session = Session.getInstance(props,
		                new Authenticator() {
		                        @Override
								protected PasswordAuthentication getPasswordAuthentication() {
		                                return new PasswordAuthentication(username, AlertAPI.cryptograph.decrypt(password));
		                        }
		                }
		        );
				try {
		        	// One shared message is built for all contacts, so one subject applies to
		        	// everyone, whichever method each contact prefers.
		        	Message m = new MimeMessage(session);
		            m.setFrom(new InternetAddress( email, displayName ) );
		            // run through each recipient
		            for (int i = 0; i < to.size(); i++) {
			            // if sending the message via email
			            if (to.get(i).getPreference() == ContactMethod.EMAIL_MESSAGE ) {
			            	// All contacts are added as TO recipients of one message, so a single
			            	// SMTP send covers every one. Each e-mail recipient sees the others in
			            	// the To header.
			            	m.addRecipient(Message.RecipientType.TO, new InternetAddress(AlertAPI.cryptograph.decrypt(to.get(i).getEmail())));
			            }
			            // sending via text message
			            else if (to.get(i).getPreference() == ContactMethod.TEXT_MESSAGE) {
			            	m.addRecipient(Message.RecipientType.TO, new InternetAddress(AlertAPI.cryptograph.decrypt(to.get(i).getPhone())+to.get(i).getFormattedSuffix()));
			            }		            
		            	m.setSubject(smsSubject);
		            }
		            m.setText(message);
		            try (Transport t = session.getTransport("smtp")) {
		            	t.connect(host, port, username, AlertAPI.cryptograph.decrypt(password));
		            	t.sendMessage(m, m.getAllRecipients());
		            }
				} catch (MessagingException me) {me.printStackTrace();}
					catch (UnsupportedEncodingException uee) {uee.printStackTrace();}
			}
			
		});
		// keep track of the scheduled task
		sendTasks.add(task);
		
		return SendResult.SUCCESS;
	}	

	// send Player alert to each recipient on the list
	protected SendResult send(String sender, ArrayList<String> recipients, String message) {		
		// return SENDER_NOT_IN_ADDRESS_BOOK if the sender is not in the list of available contacts
		if (!AlertAPI.isInAddressBook(sender)) {
			return SendResult.SENDER_NOT_IN_ADDRESS_BOOK;
		}
		// The sender is validated before recipients are resolved, so a missing sender yields
		// SENDER_NOT_IN_ADDRESS_BOOK even when no recipients match.
		ArrayList<Contact> to = new ArrayList<Contact>();
		// get a list of contacts out of the list of recipients we were given
		for (int i = 0; i < recipients.size(); i++) {
			// if the recipients is in the list of available contacts
			if (AlertAPI.isInAddressBook(recipients.get(i))) {
				// add the contact to the list of contacts to send messages to
				to.add(getContact(recipients.get(i)));
			}
		}
		// return NO_CONTACTS_FOUND if there were no contacts found
		if (to.isEmpty()) {
			return SendResult.NO_CONTACTS_FOUND;
		}
		// retrieve the contact that will send the message
		Contact from = getContact(sender);
		// return UNABLE_TO_RETRIEVE_SENDER if we can't retrieve a sender contact
		if (from == null) {
			return SendResult.UNABLE_TO_RETRIEVE_SENDER;
		}
		// return SENDER_NOT_ALLOWED_TO_SEND_MESSAGES if the sender is not permitted to send messages
		if (!from.canSend()) {
			return SendResult.SENDER_NOT_ALLOWED_TO_SEND_MESSAGES;
		}
		// check the status of each recipient
		for (int i = 0; i < to.size(); i++) {
			// if the recipient is online, remove them from the list of contacts to receive the message
			if (isOnline(to.get(i)) && !plugin.messageOnlinePlayers) {
				to.remove(i);
				i--;
			}
			else {
				// if the contact has agreed to the terms and conditions, continue
				if (to.get(i).hasAcceptedTerms()) {
					// if the sender is on the recipient's ignore list
					for (int j = 0; j < to.get(i).getIgnoreList().size(); j++) {
						// Once the contact is removed, to.get(i) refers to a different contact, so
						// the break stops the ignore loop from reading the wrong list. The i--
						// then lets the outer loop revisit the slot.
						if (to.get(i).getIgnoreList().get(j).equals(from.getName())) {
							// remove them from the list of contacts to receive the message
							to.remove(i);
							i--;
							break;
						}
					}
				}
				// if the recipient has not accepted the terms of agreement, remove them from the list of
				// contacts to receive messages
				else {
					to.remove(i);
					i--;
				}
			}
		}
		// if the sender has not accepted the terms and conditions, return SENDER_HAS_NOT_ACCEPTED_TERMS
		if (!from.hasAcceptedTerms()) {
			return SendResult.SENDER_HAS_NOT_ACCEPTED_TERMS;
		}
		// send Alert Send event so that if any plugins want to modify the alert or outright cancel it they can
		AlertSentEvent ase = new AlertSentEvent(sender, recipients);
		Bukkit.getServer().getPluginManager().callEvent(ase);
		// if the event was cancelled we're done, return ALERT_SEND_EVENT_WAS_CANCELLED
		if (ase.isCancelled()) {
			return SendResult.ALERT_SEND_EVENT_WAS_CANCELLED;
		}
		// send the message asynchronously
		BukkitTask task = plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {

			@Override
			public void run() {
				// configure the SMTP connection
				Properties props = new Properties();
		        props.put("mail.smtp.auth", "true");
		        if(plugin.ssl) {
		        	props.put("mail.smtp.socketFactory.port", port);
		        	props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
		        }
		        else {		        	
		        	props.put("mail.smtp.starttls.enable", "true");
		        	props.put("mail.smtp.starttls.required", "true");
		        }
		        props.put("mail.smtp.host", host);
		        props.put("mail.smtp.port", port);
				
				// get the session from the SMTP server
				Session session = Session.getInstance(props,
		                new Authenticator() {
		                        @Override
								protected PasswordAuthentication getPasswordAuthentication() {
		                                return new PasswordAuthentication(username, AlertAPI.cryptograph.decrypt(password));
		                        }
		                }
		        );
				try {
		            // replies go to the sender's e-mail address
		            Address[] replyTo = from.getEmail() == null ? new Address[0] : new Address[] {new InternetAddress(AlertAPI.cryptograph.decrypt(from.getEmail()))};
		            
		        	Message m = new MimeMessage(session);
		            m.setFrom(new InternetAddress( email, sender ) );
		            // run through each recipient
		            for (int i = 0; i < to.size(); i++) {
			            // if sending the message via email
			            if (to.get(i).getPreference() == ContactMethod.EMAIL_MESSAGE ) {
			            	m.addRecipient(Message.RecipientType.TO, new InternetAddress(AlertAPI.cryptograph.decrypt(to.get(i).getEmail())));
			            }
			            // sending via text message
			            else if (to.get(i).getPreference() == ContactMethod.TEXT_MESSAGE) {
			            	m.addRecipient(Message.RecipientType.TO, new InternetAddress(AlertAPI.cryptograph.decrypt(to.get(i).getPhone())+to.get(i).getFormattedSuffix()));
			            }		            
		            	m.setSubject("Alert from "+sender);
		            	if (replyTo.length != 0) {
		            		m.setReplyTo(replyTo);
		            	}
		            }
		            m.setText(message);
		            try (Transport t = session.getTransport("smtp")) {
		            	t.connect(host, port, username, AlertAPI.cryptograph.decrypt(password));
		            	t.sendMessage(m, m.getAllRecipients());
		            }
				} catch (MessagingException me) {me.printStackTrace();}
					catch (UnsupportedEncodingException uee) {uee.printStackTrace();}
			}
			
		});
		// keep track of the scheduled task
		sendTasks.add(task);
		
		return SendResult.SUCCESS;
	}

	// send System alert to every person in the Address Book
	protected SendResult sendAll(String message) {
		// work on a copy so the Address Book itself is not modified
		ArrayList<Contact> to = new ArrayList<Contact>(AlertAPI.addressBook);
		// if there were no contacts, return NO_CONTACTS_FOUND
		if (to.isEmpty()) {
			return SendResult.NO_CONTACTS_FOUND;
		}
		// remove recipients who are online and who have not accepted terms
		for (int i = 0; i < to.size(); i++) {
			if (isOnline(to.get(i)) && !plugin.messageOnlinePlayers) {
				to.remove(i);
				i--;
			}
			else {
				if (!to.get(i).hasAcceptedTerms()) {
					to.remove(i);
					i--;
				}
			}
		}
		
		// create an ArrayList of names out of the ArrayList of Contacts to send the alert to
		ArrayList<String> recipients = new ArrayList<String>();
		for (int i = 0; i < to.size(); i++) {
			recipients.add(to.get(i).getName());
		}
		// call Alert Send event so that any plugins who want to modify or cancel the alert can do so
		AlertSentEvent ase = new AlertSentEvent(recipients);
		Bukkit.getServer().getPluginManager().callEvent(ase);
		// if the event was cancelled, we're done, return ALERT_SEND_EVENT_WAS_CANCELLED
		if (ase.isCancelled()) {
			return SendResult.ALERT_SEND_EVENT_WAS_CANCELLED;
		}

		// send the message asynchronously
		BukkitTask task = plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {

			@Override
			public void run() {
				// configure the SMTP connection
				Properties props = new Properties();
		        props.put("mail.smtp.auth", "true");
		        if(plugin.ssl) {
		        	props.put("mail.smtp.socketFactory.port", port);
		        	props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
		        }
		        else {		        	
		        	props.put("mail.smtp.starttls.enable", "true");
		        	props.put("mail.smtp.starttls.required", "true");
		        }
		        props.put("mail.smtp.host", host);
		        props.put("mail.smtp.port", port);
				
				// get the session from the SMTP server
				Session session = Session.getInstance(props,
		                new Authenticator() {
		                        @Override
								protected PasswordAuthentication getPasswordAuthentication() {
		                                return new PasswordAuthentication(username,  AlertAPI.cryptograph.decrypt(password));
		                        }
		                }
		        );
				try {
		        	Message m = new MimeMessage(session);
		            m.setFrom(new InternetAddress( email, displayName ) );
		            // run through each remaining recipient
		            for (int i = 0; i < to.size(); i++) {
			            // if sending the message via email
			            if (to.get(i).getPreference() == ContactMethod.EMAIL_MESSAGE ) {
			            	m.addRecipient(Message.RecipientType.TO, new InternetAddress(AlertAPI.cryptograph.decrypt(to.get(i).getEmail())));
			            }
			            // sending via text message
			            else if (to.get(i).getPreference() == ContactMethod.TEXT_MESSAGE) {
			            	m.addRecipient(Message.RecipientType.TO, new InternetAddress(AlertAPI.cryptograph.decrypt(to.get(i).getPhone())+to.get(i).getFormattedSuffix()));
			            }		            
		            	m.setSubject(smsSubject);
		            }
		            m.setText(message);
		            try (Transport t = session.getTransport("smtp")) {
		            	t.connect(host, port, username, AlertAPI.cryptograph.decrypt(password));
		            	t.sendMessage(m, m.getAllRecipients());
		            }
				} catch (MessagingException me) {me.printStackTrace();}
					catch (UnsupportedEncodingException uee) {uee.printStackTrace();}
			}
			
		});
		// keep track of the scheduled task
		sendTasks.add(task);
						
		return SendResult.SUCCESS;
	}

	// send Player alert to every person in the Address Book
	protected SendResult sendAll(String sender, String message) {
		// return SENDER_NOT_IN_ADDRESS_BOOK if the sender is not in the Address Book
		if (!AlertAPI.isInAddressBook(sender)) {
			return SendResult.SENDER_NOT_IN_ADDRESS_BOOK;
		}
		// the recipients, copied so the Address Book itself is not modified
		ArrayList<Contact> to = new ArrayList<Contact>(AlertAPI.addressBook);
		// if there were no contacts return NO_CONTACTS_FOUND
		if (to.isEmpty()) {
			return SendResult.NO_CONTACTS_FOUND;
		}
		// retrieve the sender's contact
		Contact from = getContact(sender);
		// if we couldn't retrieve a contact for the sender, return UNABLE_TO_RETRIEVE_SENDER
		if (from == null) {
			return SendResult.UNABLE_TO_RETRIEVE_SENDER;
		}
		// if the sender is not permitted to send messages to all in the Address Book return SENDER_NOT_ALLOWED_TO_SEND_MESSAGES_TO_ALL
		if (!from.canSendToAll()) {
			return SendResult.SENDER_NOT_ALLOWED_TO_SEND_MESSAGES_TO_ALL;
		}
		// remove the sender from the list of recipients
		to.remove(from);
		// remove recipients who are online who have not accepted terms or who have the sender on their ignore list
		for (int i = 0; i < to.size(); i++) {
			if (isOnline(to.get(i)) && !plugin.messageOnlinePlayers) {
				to.remove(i);
				i--;
			}
			else {
				if (to.get(i).hasAcceptedTerms()) {
					for (int j = 0; j < to.get(i).getIgnoreList().size(); j++) {
						// The same removal pattern is used here as above: remove, step i back, and
						// break out of the ignore scan.
						if (to.get(i).getIgnoreList().get(j).equals(from.getName())) {
							to.remove(i);
							i--;
							break;
						}
					}
				}
				else {
					to.remove(i);
					i--;
				}
			}
		}
		// if the sender does not agree to the Terms of Agreement return SENDER_HAS_NOT_ACCEPTED_TERMS
		if (!from.hasAcceptedTerms()) {
			return SendResult.SENDER_HAS_NOT_ACCEPTED_TERMS;
		}
		// call Alert Send Event so that any plugins who want to modify the alert or cancel it can do so
		AlertSentEvent ase = new AlertSentEvent(sender);
		Bukkit.getServer().getPluginManager().callEvent(ase);
		// if the event is cancelled return ALERT_SEND_EVENT_WAS_CANCELLED
		if (ase.isCancelled()) {
			return SendResult.ALERT_SEND_EVENT_WAS_CANCELLED;
		}
		
		// send the message asynchronously
		BukkitTask task = plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {

			@Override
			public void run() {
				// configure the SMTP connection
				Properties props = new Properties();
		        props.put("mail.smtp.auth", "true");
		        if(plugin.ssl) {
		        	props.put("mail.smtp.socketFactory.port", port);
		        	props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
		        }
		        else {		        	
		        	props.put("mail.smtp.starttls.enable", "true");
		        	props.put("mail.smtp.starttls.required", "true");
		        }
		        props.put("mail.smtp.host", host);
		        props.put("mail.smtp.port", port);
				
				// get the session from the SMTP server
				Session session = Session.getInstance(props,
		                new Authenticator() {
		                        @Override
								protected PasswordAuthentication getPasswordAuthentication() {
		                                return new PasswordAuthentication(username,  AlertAPI.cryptograph.decrypt(password));
		                        }
		                }
		        );
				try {
		            // replies go to the sender's e-mail address
		            Address[] replyTo = from.getEmail() == null ? new Address[0] : new Address[] {new InternetAddress(AlertAPI.cryptograph.decrypt(from.getEmail()))};
		            
		        	Message m = new MimeMessage(session);
		            m.setFrom(new InternetAddress( email, sender ) );
		            // run through each recipient
		            for (int i = 0; i < to.size(); i++) {
			            // if sending the message via email
			            if (to.get(i).getPreference() == ContactMethod.EMAIL_MESSAGE ) {
			            	m.addRecipient(Message.RecipientType.TO, new InternetAddress(AlertAPI.cryptograph.decrypt(to.get(i).getEmail())));
			            }
			            // sending via text message
			            else if (to.get(i).getPreference() == ContactMethod.TEXT_MESSAGE) {
			            	m.addRecipient(Message.RecipientType.TO, new InternetAddress(AlertAPI.cryptograph.decrypt(to.get(i).getPhone())+to.get(i).getFormattedSuffix()));
			            }		            
		            	m.setSubject("Alert from "+sender);
		            	if (replyTo.length != 0) {
		            		m.setReplyTo(replyTo);
		            	}
		            }
		            m.setText(message);
		            try (Transport t = session.getTransport("smtp")) {
		            	t.connect(host, port, username, AlertAPI.cryptograph.decrypt(password));
		            	t.sendMessage(m, m.getAllRecipients());
		            }
				} catch (MessagingException me) {me.printStackTrace();}
					catch (UnsupportedEncodingException uee) {uee.printStackTrace();}
			}
			
		});
		// keep track of the scheduled task
		sendTasks.add(task);
		
		return SendResult.SUCCESS;
	}

	// find a contact with the given name, return null if not found, otherwise the Contact
	private Contact getContact(String name) {
		for (int i = 0; i < AlertAPI.addressBook.size(); i++) {
			if (AlertAPI.addressBook.get(i).getName().equals(name)) {
				// if the contact is found, return them out of the Address Book
				return AlertAPI.addressBook.get(i);
			}
		}
		// otherwise the user was not found, return null
		return null;
	}

	// find out if a player is online currently
	private boolean isOnline(Contact c) {
		for (Player p : plugin.getServer().getOnlinePlayers()) {
			if (p.getName().equals(c.getName())) {
				return true;
			}
		}
		return false;
	}
	
}
