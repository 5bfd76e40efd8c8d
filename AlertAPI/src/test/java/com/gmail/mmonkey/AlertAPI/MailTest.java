/*
 * Runs the plug-in against GreenMail, whose SMTP and SMTPS servers start fresh for each test with
 * authentication off, and checks what arrives. Most tests call startWithContacts, which writes a
 * finished config.yml before the server starts, so the plug-in keeps it and builds a mail sender.
 * Tests send either through /alert commands or by call, which invokes the main class's public
 * static send methods by reflection. Sending can end after the command returns, so tests wait on
 * GreenMail through received. The trust store properties set once in trustGreenMail let the
 * plug-in's TLS connections reach GreenMail.
 */
package com.gmail.mmonkey.AlertAPI;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Alerts sent through GreenMail, with a finished config.yml: over SMTPS, or over SMTP, which
 * offers no STARTTLS.
 */
class MailTest {

	@TempDir
	File plugins;

	GreenMail mail;
	/**
	 * Stays null when a test fails before starting a server, which is why stop checks it.
	 */
	TestServer server;

	/**
	 * The plug-in's TLS connections trust the certificate that GreenMail serves.
	 */
	@BeforeAll
	static void trustGreenMail(@TempDir File folder) throws Exception {
		// The trust store property takes a file path, so GreenMail's keystore is copied out of its
		// jar into a temporary file first. The property applies to the whole JVM, so it is set
		// before any test connects.
		File store = new File(folder, "greenmail.p12");
		try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
			Files.copy(in, store.toPath());
		}
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@BeforeEach
	void start() throws Exception {
		// Both servers take free ports, which startWithContacts reads back. With authentication
		// disabled, GreenMail accepts the alerts account's login without any user being set up.
		mail = new GreenMail(new ServerSetup[] {ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.SMTPS.dynamicPort()}).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
	}

	@AfterEach
	void stop() throws Exception {
		if (server != null) {
			server.close();
		}
		// GreenMail stops only after the server has closed and let its running tasks finish, so
		// sends made while the plug-in disables still reach it.
		mail.stop();
	}

	/**
	 * Starts the server with the account pointing at GreenMail; alice may send to all, bob has an
	 * e-mail address and carol a phone number. All three have accepted the terms; bob and carol
	 * are offline.
	 */
	private void startWithContacts(boolean messageOnlinePlayers, boolean ssl) throws Exception {
		File dataFolder = new File(plugins, "AlertAPI");
		dataFolder.mkdirs();
		// The port follows ssl: true points at SMTPS and false at plain SMTP.
		// message-online-players decides whether an online recipient is mailed rather than sent
		// chat.
		String config = "outgoing-email-account:\n  email: alerts@localhost\n  username: alerts\n  password: secret\n"
				+ "  host: localhost\n  port: " + (ssl ? mail.getSmtps() : mail.getSmtp()).getPort() + "\n  ssl: " + ssl + "\n"
				+ "messages:\n  default-email-subject: Server Alert\n  default-sms-subject: Server Text\n"
				+ "  email-display-name: Minecraft Server\n  message-online-players: " + messageOnlinePlayers + "\n"
				+ "general:\n  allow-email: true\n  allow-sms: true\n";
		Files.write(new File(dataFolder, "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
		server = new TestServer(plugins);
		// Each player registers and accepts while online, then bob and carol quit, so alerts to
		// them go by mail. carol's 555-123-4567 is stored as 5551234567.
		server.run("join alice alertapi.receive alertapi.send alertapi.send.all", "alice /register email alice@example.com", "alice /terms accept",
				"join bob alertapi.receive", "bob /register email bob@example.com", "bob /terms accept", "quit bob",
				"join carol alertapi.receive", "carol /register verizon 555-123-4567", "carol /terms accept", "quit carol");
	}

	private MimeMessage[] received(int count) {
		// Fails the test unless count messages have arrived within five seconds. The result holds
		// every message so far, and tests read the newest by its index.
		assertTrue(mail.waitForIncomingEmail(5000, count));
		return mail.getReceivedMessages();
	}

	/**
	 * GreenMail serves each open SMTP connection on a thread of its own, named for both ends.
	 */
	private static boolean smtpConnectionsOpen() throws InterruptedException {
		// Polls 50 times at 100 ms, about five seconds in all. It returns true only if an SMTP
		// connection thread is still alive at the last check.
		for (int i = 0; i < 50; i++) {
			if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("smtp") && t.getName().contains("<-"))) {
				return false;
			}
			Thread.sleep(100);
		}
		return true;
	}

	private static String to(MimeMessage m) throws Exception {
		// Reads only the first TO address; the alert-all test reads the whole list with
		// InternetAddress.toString instead.
		return ((InternetAddress) m.getRecipients(MimeMessage.RecipientType.TO)[0]).getAddress();
	}

	@Test
	void finishedConfigEncryptsThePasswordAndLoadsJavaMail() throws Exception {
		startWithContacts(false, true);
		String config = new String(Files.readAllBytes(new File(server.dataFolder, "config.yml").toPath()), StandardCharsets.UTF_8);
		// On start the plug-in empties password and writes the encrypted form under
		// password-encrypted, so "secret" appears nowhere in the file.
		assertTrue(config.contains("password: ''"));
		assertTrue(config.contains("password-encrypted: "));
		assertFalse(config.contains("secret"));
		File jar = new File(server.dataFolder, "javax.mail.jar");
		assertTrue(jar.exists());
		// The extracted javax.mail.jar must be among the URLs of the system class loader, which is
		// the parent of the loader that holds the plug-in.
		assertTrue(Arrays.asList(((URLClassLoader) ClassLoader.getSystemClassLoader()).getURLs()).contains(jar.toURI().toURL()));
		assertEquals("SUCCESS", server.call("sendAll", "hello").toString());
		// A finished config logs none of the "Please update" warnings.
		assertFalse(server.logged.stream().anyMatch(m -> m.startsWith("[AlertAPI] Please update")));
	}

	@Test
	void placeholderConfigCreatesNoSender() throws Exception {
		server = new TestServer(plugins);
		assertTrue(server.logged.contains("[AlertAPI] Please update email address in config.yml."));
		// The default config builds no sender, so sendAll throws a NullPointerException inside the
		// plug-in, which reflection wraps in InvocationTargetException.
		InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> server.call("sendAll", "hello"));
		assertInstanceOf(NullPointerException.class, e.getCause());
	}

	@Test
	void alertGoesByEmailOrTextToOfflineContacts() throws Exception {
		startWithContacts(false, true);
		// For an e-mail contact, From carries the alerts account address with the sender's name as
		// its personal part. Reply-To is the sender's own address, and the subject is
		// default-email-subject.
		assertEquals("[alice] Message sent!\n", server.run("alice /alert bob hello there bob"));
		MimeMessage email = received(1)[0];
		assertEquals("bob@example.com", to(email));
		assertEquals("Server Alert", email.getSubject());
		assertEquals("alice", ((InternetAddress) email.getFrom()[0]).getPersonal());
		assertEquals("alerts@localhost", ((InternetAddress) email.getFrom()[0]).getAddress());
		assertArrayEquals(new Address[] {new InternetAddress("alice@example.com")}, email.getReplyTo());
		assertEquals("hello there bob", ((String) email.getContent()).trim());

		// A text to carol goes to her phone at Carrier.VERIZON's suffix, and its subject names the
		// sender instead of using the configured one.
		assertEquals("[alice] Message sent!\n", server.run("alice /alert carol hi"));
		MimeMessage text = received(2)[1];
		assertEquals("5551234567@vtext.com", to(text));
		assertEquals("Alert from alice", text.getSubject());
	}

	@Test
	void serverWithoutStartTlsGetsNoPasswordAndTheErrorIsPrinted() throws Exception {
		startWithContacts(false, false);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// System.err is swapped so that the stack trace printed by the failed send is captured.
		// stop lets that task finish before the check, and finally restores the stream even if an
		// assertion fails.
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try {
			assertEquals("[alice] Message sent!\n", server.run("alice /alert bob hi", "stop"));
		} finally {
			System.setErr(err);
		}
		// Plain SMTP offers no STARTTLS, which the plug-in requires, so the send fails before
		// logging in and no message arrives.
		assertFalse(mail.waitForIncomingEmail(500, 1));
		assertTrue(printed.toString("UTF-8").contains("javax.mail.MessagingException: STARTTLS is required but host does not support STARTTLS"));
	}

	@Test
	void alertFromAContactWithoutEmailHasNoReplyTo() throws Exception {
		startWithContacts(false, true);
		server.run("join dave alertapi.receive alertapi.send", "dave /register att 5559876543", "dave /terms accept");
		assertEquals("[dave] Message sent!\n", server.run("dave /alert bob hi"));
		// dave has only a phone number, so there is no address to put in Reply-To.
		assertNull(received(1)[0].getHeader("Reply-To"));
	}

	@Test
	void alertToOnlinePlayerGoesByChat() throws Exception {
		startWithContacts(false, true);
		// With message-online-players off, the online bob receives the alert as chat naming the
		// sender.
		assertEquals("[alice] bob is online, message sent via chat.\n[bob] alice has sent you a message:\n[bob] hi bob\n",
				server.run("join bob alertapi.receive", "alice /alert bob hi bob"));
	}

	@Test
	void alertIsRefused() throws Exception {
		startWithContacts(false, true);
		// Refusals in turn: unknown recipient, recipient who has not accepted the terms, sender on
		// the recipient's ignore list (logged with its result code), sender who declined the
		// terms, and sender without alertapi.send.
		assertEquals("[alice] Recipient was not found in address book, message not sent.\n", server.run("alice /alert nobody hi"));
		server.run("join dave alertapi.receive", "dave /register email dave@example.com", "quit dave");
		assertEquals("[alice] Recipient has not accepted the Terms of Use, message not sent.\n", server.run("alice /alert dave hi"));
		server.run("join bob alertapi.receive", "bob /ignore alice", "quit bob");
		assertEquals("[alice] There was an error sending message, see log for more information.\n", server.run("alice /alert bob hi"));
		assertTrue(server.logged.contains("[AlertAPI] Error sending message from alice: SENDER_IS_ON_RECIPIENTS_IGNORE_LIST"));
		server.run("alice /terms decline");
		assertTrue(server.run("alice /alert carol hi").startsWith("[alice] You must accept the Terms of Use before you can send messages.\n"));
		server.run("join erin alertapi.receive", "erin /register email erin@example.com");
		assertEquals("[erin] You do not have permission!\n", server.run("erin /alert carol hi"));
	}

	@Test
	void alertAllMailsEveryOtherOfflineContactWhoAccepted() throws Exception {
		startWithContacts(false, true);
		// dave never accepts, erin ignores alice, frank stays online and alice is the sender, so
		// only bob and carol remain, both as recipients of one message.
		server.run("join dave alertapi.receive", "dave /register email dave@example.com", "quit dave",
				"join erin alertapi.receive", "erin /register email erin@example.com", "erin /terms accept", "erin /ignore alice", "quit erin",
				"join frank alertapi.receive", "frank /register email frank@example.com", "frank /terms accept");
		assertEquals("[alice] Message sent!\n", server.run("alice /alert all server restarts soon"));
		MimeMessage message = received(1)[0];
		assertEquals("bob@example.com, 5551234567@vtext.com", InternetAddress.toString(message.getRecipients(MimeMessage.RecipientType.TO)));
		assertEquals("Alert from alice", message.getSubject());

		server.run("join gina alertapi.receive alertapi.send", "gina /register email gina@example.com", "gina /terms accept");
		// alertapi.send alone does not allow /alert all; that also needs alertapi.send.all.
		assertEquals("[gina] You do not have permission!\n", server.run("gina /alert all hi"));
	}

	@Test
	void staticCallsOfOtherPluginsSendMail() throws Exception {
		startWithContacts(false, true);
		server.run("join carol alertapi.receive");
		// call maps each argument that is not a String to the ArrayList parameter type, so the
		// list passed must be an ArrayList instance.
		ArrayList<String> bobAndCarol = new ArrayList<String>(List.of("bob", "carol"));
		assertEquals("SUCCESS", server.call("send", "bob", "one").toString());
		assertEquals("SUCCESS", server.call("send", bobAndCarol, "two").toString());
		assertEquals("SUCCESS", server.call("sendAll", "three").toString());
		assertEquals("SUCCESS", server.call("send", "alice", "bob", "four").toString());
		assertEquals("SUCCESS", server.call("send", "alice", bobAndCarol, "five").toString());
		assertEquals("SUCCESS", server.call("sendAll", "alice", "six").toString());
		// An unknown sender gets a result code, not an exception, and nothing is sent, so exactly
		// six messages are expected.
		assertEquals("SENDER_NOT_IN_ADDRESS_BOOK", server.call("sendAll", "nobody", "seven").toString());
		// carol is online, so each alert goes to bob alone
		List<String> sent = new ArrayList<String>();
		for (MimeMessage m : received(6)) {
			sent.add(((InternetAddress) m.getFrom()[0]).getPersonal() + " to " + to(m) + ": " + m.getSubject() + ": " + ((String) m.getContent()).trim());
		}
		// Sorted because arrival order is not fixed. Without a sender, From's personal part is
		// email-display-name; the single-name send uses default-email-subject, while the list send
		// and sendAll use default-sms-subject. With alice as sender, the single send keeps the
		// e-mail subject and the others read "Alert from alice".
		sent.sort(null);
		// Every connection the six sends opened must close within about five seconds.
		assertFalse(smtpConnectionsOpen());
		assertEquals(List.of("Minecraft Server to bob@example.com: Server Alert: one", "Minecraft Server to bob@example.com: Server Text: three",
				"Minecraft Server to bob@example.com: Server Text: two", "alice to bob@example.com: Alert from alice: five",
				"alice to bob@example.com: Alert from alice: six", "alice to bob@example.com: Server Alert: four"), sent);
	}

	/**
	 * Handles the base Event type and cancels each event it gets that is Cancellable.
	 */
	public static class CancelAlerts implements Listener {
		@EventHandler
		public void onEvent(Event event) {
			if (event instanceof Cancellable) {
				((Cancellable) event).setCancelled(true);
			}
		}
	}

	@Test
	void cancelledAlertSentEventStopsTheSend() throws Exception {
		startWithContacts(false, true);
		Bukkit.getServer().getPluginManager().registerEvents(new CancelAlerts(), server.host.getPlugin());
		// Cancelling the plug-in's send event makes the call return
		// ALERT_SEND_EVENT_WAS_CANCELLED, and no mail arrives within a second.
		assertEquals("ALERT_SEND_EVENT_WAS_CANCELLED", server.call("send", "alice", "bob", "hi").toString());
		assertFalse(mail.waitForIncomingEmail(1000, 1));
	}

	@Test
	void onlinePlayersAreMailedWhenConfigured() throws Exception {
		startWithContacts(true, true);
		// With message-online-players on, bob gets the e-mail even while online.
		assertEquals("[alice] Message sent!\n", server.run("join bob alertapi.receive", "alice /alert bob hi"));
		assertEquals("bob@example.com", to(received(1)[0]));
	}
}
