/*
 * Runs the Bukkit plugin that sends alerts to registered players by email or text. On enable it
 * extracts a mail library jar and adds it to the system class loader. It then reads the saved
 * address book, loads or creates a persisted passcode for the Cryptograph, checks the
 * outgoing-mail settings and builds the MessageSender, and registers the commands and the
 * listener. The address book, cryptograph and sender are static, so the listener and the static
 * send helpers share them. The cryptograph must exist before loadConfig, because loadConfig
 * encrypts a plaintext password. On disable the address book is written back and pending send
 * tasks are cancelled.
 */
package com.gmail.mmonkey.AlertAPI;

import com.gmail.mmonkey.AlertAPI.Commands.Alert;
import com.gmail.mmonkey.AlertAPI.Commands.AlertPreference;
import com.gmail.mmonkey.AlertAPI.Commands.Carriers;
import com.gmail.mmonkey.AlertAPI.Commands.Ignore;
import com.gmail.mmonkey.AlertAPI.Commands.Register;
import com.gmail.mmonkey.AlertAPI.Commands.Terms;
import com.gmail.mmonkey.AlertAPI.Commands.Unregister;
import com.gmail.mmonkey.AlertAPI.Utils.JarUtils;
import com.gmail.mmonkey.AlertAPI.Utils.Metrics;
import com.gmail.mmonkey.AlertAPI.Utils.SendResult;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class AlertAPI extends JavaPlugin {
	
	protected static Logger log = Logger.getLogger("Minecraft");

	private String email;
	private String username;
	private String encryptedPassword;
	private String host;
	private int port;
	protected boolean ssl;
	private String emailSubject = "";
	private String smsSubject = "";
	protected String displayName = "";
	protected boolean allowEmail = true;
	protected boolean allowSMS = true;
	protected boolean messageOnlinePlayers = false;
	
	private String encryptPassCode;
	/**
	 * Guards unload: stays false when load returns before the address book was read.
	 */
	private boolean contactsLoaded = false;
	
	protected static Cryptograph cryptograph;
	private static MessageSender alert;
	/**
	 * Shared, mutable list that AlertAPIListener adds to and removes from; it is written to
	 * addressBook.bin on disable.
	 */
	protected static ArrayList<Contact> addressBook = new ArrayList<Contact>();
	
	public void onEnable() {
		long start = System.currentTimeMillis();
		load();
		getCommand("carriers").setExecutor(new Carriers());
		getCommand("register").setExecutor(new Register());
		getCommand("terms").setExecutor(new Terms());
		getCommand("unregister").setExecutor(new Unregister());
		getCommand("alertpref").setExecutor(new AlertPreference());
		getCommand("ignore").setExecutor(new Ignore());
		getCommand("alert").setExecutor(new Alert());
		getServer().getPluginManager().registerEvents(new AlertAPIListener(), this);
		double seconds = (System.currentTimeMillis() - start) / 1000.0;
		log.info("[AlertAPI] By alertdev loaded in " + seconds + " seconds.");
	}
	
	public void onDisable() {
		unload();
	}
	
	private void load() {
		this.saveDefaultConfig();
		try {
			// Each jar is first extracted from the plugin jar into the data folder if absent. A
			// second pass checks that it exists and puts it on the class path. A jar still missing
			// disables the plugin and returns before the contacts are read.
			File libs[] = {
					new File(this.getDataFolder(), "javax.mail.jar"),
			};
			for(File lib : libs) {
				if (!lib.exists()) {
					JarUtils.extractFromJar(lib.getName(), lib.getAbsolutePath());
				}
			}
			for(File lib : libs) {
				if (!lib.exists()) {
					log.warning("[AlertAPI] There was a critical error loading AlertAPI! Could not find lib: " + lib.getName());
					Bukkit.getServer().getPluginManager().disablePlugin(this);
					return;
				}
				addClassPath(JarUtils.getJarUrl(lib));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// If reading fails, the previous list stays, which is the empty list on a first start.
			addressBook = (ArrayList<Contact>) SaveLoad.load(this.getDataFolder().getPath() + File.separator + "addressBook.bin");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even when reading failed, so whatever list is in memory is what unload will write.
		contactsLoaded = true;
		loadEncryptPassCode();
		cryptograph = new Cryptograph(encryptPassCode);
		// The sender is built only when every required setting passes; otherwise alert stays null.
		if (loadConfig()) {
			alert = new MessageSender(email, displayName, host, port, username, encryptedPassword, emailSubject, smsSubject, this);
		}
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			// Failed to submit the stats :-(
		}
	}
	
	private boolean loadConfig() {
		// Each check rejects either the placeholder from the default config or a missing value.
		// The first failure logs a hint and returns false, so only one problem is reported per
		// start.
		if (getConfig().getString("outgoing-email-account.email").equalsIgnoreCase("server-email@domain.com") || getConfig().getString("outgoing-email-account.email") == null) {
			log.info("[AlertAPI] Please update email address in config.yml.");
			return false;
		} else if (getConfig().getString("outgoing-email-account.username").equalsIgnoreCase("server-email-username") || getConfig().getString("outgoing-email-account.username") == null) {
			log.info("[AlertAPI] Please update username in config.yml.");
			return false;
		} else if (getConfig().getString("outgoing-email-account.password").equalsIgnoreCase("server-email-password")) {
			log.info("[AlertAPI] Please update password in config.yml.");
			return false;
		} else if (getConfig().getString("outgoing-email-account.host").equalsIgnoreCase("smtp.domain.com") || getConfig().getString("outgoing-email-account.host") == null) {
			log.info("[AlertAPI] Please update host in config.yml.");
			return false;
		} else if (getConfig().getInt("outgoing-email-account.port") == 0) {
			log.info("[AlertAPI] Please update port in config.yml.");
			return false;
		} else if (getConfig().getString("outgoing-email-account.ssl") == null) {
			log.info("[AlertAPI] Please update ssl in config.yml.");
			return false;
		} else if (getConfig().getString("outgoing-email-account.password") == null && getConfig().getString("outgoing-email-account.password-encrypted") == null) {
			log.info("[AlertAPI] Please update password in config.yml.");
			return false;
		}
		email = getConfig().getString("outgoing-email-account.email");
		username = getConfig().getString("outgoing-email-account.username");
		// A non-empty plaintext password is encrypted into password-encrypted, then blanked and
		// saved. Later starts therefore read only the encrypted form.
		if (getConfig().getString("outgoing-email-account.password") != null && !getConfig().getString("outgoing-email-account.password").equals("")) {
			String toEncrypt = getConfig().getString("outgoing-email-account.password");
			getConfig().set("outgoing-email-account.password-encrypted", cryptograph.encrypt(toEncrypt));
			getConfig().set("outgoing-email-account.password", "");
			this.saveConfig();
		}
		encryptedPassword = getConfig().getString("outgoing-email-account.password-encrypted");
		host = getConfig().getString("outgoing-email-account.host");
		port = getConfig().getInt("outgoing-email-account.port");
		ssl = getConfig().getBoolean("outgoing-email-account.ssl");
		if (getConfig().getString("messages.default-email-subject") != null) {
			emailSubject = getConfig().getString("messages.default-email-subject");
		}
		if (getConfig().getString("messages.default-sms-subject") != null) {
			smsSubject = getConfig().getString("messages.default-sms-subject");
		}
		if (getConfig().getString("messages.email-display-name") != null) {
			displayName = getConfig().getString("messages.email-display-name");
		}
		allowEmail = getConfig().getBoolean("general.allow-email");
		allowSMS = getConfig().getBoolean("general.allow-sms");
		// Missing boolean keys read as false through getBoolean.
		messageOnlinePlayers = getConfig().getBoolean("messages.message-online-players");
		return true;
	}
	
	// Adds the jar to the system class loader through its non-public addURL method
	private void addClassPath(URL url) throws IOException {
		// The cast needs the system class loader to be a URLClassLoader, as on Java 8 and earlier;
		// a ClassCastException here escapes to load's catch.
		URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class<URLClassLoader> sysclass = URLClassLoader.class;
		try {
			Method method = sysclass.getDeclaredMethod("addURL",new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(sysloader,new Object[] { url });
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException("[AlertAPI] Error adding " + url + " to system classloader");
		}
	}
	
	/**
	 * Saves contacts before cancelling tasks so a disable during sending still keeps
	 * registrations. A load that stopped before reading the contacts saves nothing, so the file
	 * is not overwritten with an empty address book.
	 */
	private void unload() {
		if (!contactsLoaded) {
			return;
		}
		try {
			SaveLoad.save(addressBook, this.getDataFolder().getPath() + File.separator + "addressBook.bin");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No sender means the config was incomplete and nothing was scheduled.
		if (alert == null) {
			return;
		}
		// Cancels each scheduled send task by its id.
		for (int i = 0; i < alert.sendTasks.size(); i++) {
			Bukkit.getScheduler().cancelTask(alert.sendTasks.get(i).getTaskId());
		}
	}
	
	private void loadEncryptPassCode() {
		try {
			// On a first start the file is absent, the read throws, and a random UUID string
			// becomes the passcode.
			encryptPassCode = (String) SaveLoad.load(this.getDataFolder().getPath() + File.separator + "encrypt.bin");
		} catch (Exception e) {
			encryptPassCode = UUID.randomUUID().toString();
		}
		try {
			// Saved back every time, so the same passcode is reused on later starts.
			SaveLoad.save(encryptPassCode, this.getDataFolder().getPath() + File.separator + "encrypt.bin");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Case-insensitive linear scan of the address book by player name.
	 */
	public static boolean isInAddressBook(String name) {
		for (int i = 0; i < addressBook.size(); i++) {
			if (addressBook.get(i).getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The first case-insensitive name match decides; an unregistered name returns false.
	 */
	public static boolean canSend(String name) {
		for (int i = 0; i < addressBook.size(); i++) {
			if (addressBook.get(i).getName().equalsIgnoreCase(name)) {
				return addressBook.get(i).canSend();
			}
		}
		return false;
	}
	
	public static boolean canSendToAll(String name) {
		for (int i = 0; i < addressBook.size(); i++) {
			if (addressBook.get(i).getName().equalsIgnoreCase(name)) {
				return addressBook.get(i).canSendToAll();
			}
		}
		return false;
	}
	
	/**
	 * Delegates to the sender built in load, which exists only when loadConfig returned true.
	 */
	public static SendResult send(String to, String message) {
		return alert.send(to, message);
	}
	
	public static SendResult send(String from, String to, String message) {
		return alert.send(from, to, message);
	}
	
	public static SendResult send(ArrayList<String> to, String message) {
		return alert.send(to, message);
	}
	
	public static SendResult send(String from, ArrayList<String> to, String message) {
		return alert.send(from, to, message);
	}
	
	public static SendResult sendAll(String message) {
		return alert.sendAll(message);
	}
	
	public static SendResult sendAll(String from, String message) {
		return alert.sendAll(from, message);
	}
	
}
