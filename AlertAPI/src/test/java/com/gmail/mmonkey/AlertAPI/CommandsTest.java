/*
 * Each test starts a fresh test server over an empty plugins folder with alice online holding
 * alertapi.receive, and closes it afterwards, which disables the plug-in. Tests play console lines
 * through server.run and compare the exact printed lines, each prefixed with the receiver's name
 * in brackets. Contacts, terms acceptance and ignore lists carry over between run calls within one
 * test, so the order of lines matters. Nothing carries over between tests, because each server
 * loads the plug-in's classes again.
 */
package com.gmail.mmonkey.AlertAPI;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The players' commands, through the server stand-in with the placeholder config.
 */
class CommandsTest {

	/**
	 * The plug-in's data folder is plugins/AlertAPI inside this folder.
	 */
	@TempDir
	File plugins;

	TestServer server;

	@BeforeEach
	void start() throws Exception {
		server = new TestServer(plugins);
		server.run("join alice alertapi.receive");
	}

	@AfterEach
	void stop() throws Exception {
		server.close();
	}

	@Test
	void firstStartWritesConfigAndRestartKeepsEncryptedAddressBook() throws Exception {
		String config = new String(Files.readAllBytes(new File(server.dataFolder, "config.yml").toPath()), StandardCharsets.UTF_8);
		assertTrue(config.contains("email: server-email@domain.com"));
		assertTrue(server.logged.contains("[AlertAPI] Please update email address in config.yml."));
		// After stop, addressBook.bin is read as ISO-8859-1, which maps each byte to one char, so
		// a plain copy of the address anywhere in the file would be found.
		server.run("alice /register email alice@example.com", "stop");
		byte[] book = Files.readAllBytes(new File(server.dataFolder, "addressBook.bin").toPath());
		assertFalse(new String(book, StandardCharsets.ISO_8859_1).contains("alice@example.com"));
		byte[] key = Files.readAllBytes(new File(server.dataFolder, "encrypt.bin").toPath());

		// A second server over the same folder must decrypt the book with the same encrypt.bin:
		// alice's contact survives, so /terms accept completes registration, and the key file
		// keeps the same bytes.
		try (TestServer restarted = new TestServer(plugins)) {
			String out = restarted.run("join alice alertapi.receive", "alice /terms accept");
			assertEquals("[alice] Registration completed!\n", out);
			assertArrayEquals(key, Files.readAllBytes(new File(server.dataFolder, "encrypt.bin").toPath()));
		}
	}

	@Test
	void startWithoutTheMailLibraryKeepsTheAddressBook(@TempDir Path withoutMail) throws Exception {
		// A book is saved first, so the failed start below can be checked against it.
		server.run("alice /register email alice@example.com", "stop");
		File book = new File(server.dataFolder, "addressBook.bin");
		byte[] saved = Files.readAllBytes(book.toPath());
		// a plug-in built without javax.mail.jar, and none extracted yet
		Path classes = new File("target/classes").toPath();
		// Files.walk lists a directory before its contents, so each directory is copied, as an
		// empty one, before the files inside it.
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				if (!f.getFileName().toString().equals("javax.mail.jar") && !f.equals(classes)) {
					Files.copy(f, withoutMail.resolve(classes.relativize(f)));
				}
			}
		}
		// The jar extracted into the data folder by the first start is deleted too, so neither
		// place has it and enabling fails with the logged critical error.
		Files.delete(new File(server.dataFolder, "javax.mail.jar").toPath());
		try (TestServer disabled = new TestServer(plugins, withoutMail.toFile())) {
			assertTrue(disabled.logged.contains("[AlertAPI] There was a critical error loading AlertAPI! Could not find lib: javax.mail.jar"));
		}
		// The failed start and its close must leave the saved book byte for byte as it was.
		assertArrayEquals(saved, Files.readAllBytes(book.toPath()));
	}

	@Test
	void carriersAreListed() throws Exception {
		// The names appear in Carrier's declaration order, in their lower-case form.
		assertEquals("[alice] [AlertAPI] Supported Carriers:\n"
				+ "[alice] alltel, att, boost, cricket, metropcs, sprint, tmobile, uscellular, verizon, virgin\n",
				server.run("alice /carriers"));
	}

	@Test
	void registerMakesANewContactOrUpdatesIt() throws Exception {
		// The first /register of a new player creates the contact and asks for the terms. Later
		// calls update fields of the same contact, and each player has a contact of their own.
		String out = server.run("alice /register email alice@example.com");
		assertTrue(out.startsWith("[alice] You must accept the terms of use to finish registration:\n"));
		assertTrue(out.contains("To accept these terms use command: /terms accept."));
		// Example: "Verizon (555)123-4567" matches VERIZON ignoring case and keeps only the
		// digits, 5551234567. Both fields change, so two lines are sent.
		assertEquals("[alice] Your phone number has been updated to: 5551234567.\n[alice] Your carrier has been updated to: VERIZON.\n",
				server.run("alice /register Verizon (555)123-4567"));
		assertEquals("[alice] Your email address has been updated to: alice@mail.example.com.\n",
				server.run("alice /register email alice@mail.example.com"));

		server.run("join bob alertapi.receive");
		assertTrue(server.run("bob /register att 5551234567").contains("[bob] You must accept the terms of use"));
	}

	@Test
	void registerRefusesBadInput() throws Exception {
		// Each refusal sends its message only. A nine-digit number is rejected, and /register
		// email without an address gets the usage text.
		assertEquals("[alice] alice@example is and invalid email address.\n", server.run("alice /register email alice@example"));
		assertEquals("[alice] nocarrier is an invalid carrier.\n[alice] Use command: /carriers to view supported carriers\n",
				server.run("alice /register nocarrier 5551234567"));
		assertEquals("[alice] 555-123-456 is an invalid phone number.\n", server.run("alice /register att 555-123-456"));
		assertEquals("[alice] Commnand not understood.\n[alice] /register email ADDRESS or /register CARRIER PHONE\n",
				server.run("alice /register email"));
		// carol joins without alertapi.receive.
		server.run("join carol");
		assertEquals("[carol] You do not have permission!\n", server.run("carol /register email carol@example.com"));
	}

	@Test
	void termsAreShownAcceptedAndDeclined() throws Exception {
		assertTrue(server.run("alice /terms").startsWith("[alice] AlertAPI Terms of use:\n"));
		// Accepting the terms before registering is refused. After registering it completes
		// registration, and a later decline warns that alerts stop.
		assertTrue(server.run("alice /terms accept").startsWith("[alice] You must register to accept the Terms of Use."));
		server.run("alice /register email alice@example.com");
		assertEquals("[alice] Registration completed!\n", server.run("alice /terms accept"));
		assertEquals("[alice] You will not be able to receive alerts until you accept the Terms of Use.\n", server.run("alice /terms decline"));
	}

	@Test
	void alertPreferenceNeedsThatAddress() throws Exception {
		// /alertpref needs a contact, and sms needs a registered phone. "text" picks text messages
		// as well.
		assertEquals("[alice] You must be registered to use /alertpref.\n", server.run("alice /alertpref email"));
		server.run("alice /register email alice@example.com");
		assertEquals("[alice] You do not have a registered phone number, you must first /register with a phone number.\n",
				server.run("alice /alertpref sms"));
		server.run("alice /register tmobile 5551234567");
		assertEquals("[alice] Your default method of contact has been set to email messages.\n", server.run("alice /alertpref email"));
		assertEquals("[alice] Your default method of contact has been set to text messages.\n", server.run("alice /alertpref text"));
	}

	@Test
	void ignoreListAddsListsAndRemoves() throws Exception {
		server.run("alice /register email alice@example.com");
		// /ignore NAME reports a second add of the same name. "rem" and "delete" both remove,
		// while "drop" gets the usage text.
		assertEquals("[alice] Your ignored-players list is empty.\n", server.run("alice /ignore list"));
		assertEquals("[alice] bob has been added to your ignored-players list.\n", server.run("alice /ignore bob"));
		assertEquals("[alice] bob is already in your ignored-player list.\n", server.run("alice /ignore bob"));
		server.run("alice /ignore carol");
		assertEquals("[alice] Your ignored-players list:\n[alice] bob, carol\n", server.run("alice /ignore list"));
		assertEquals("[alice] bob has been removed from your ignored-players list.\n", server.run("alice /ignore rem bob"));
		assertEquals("[alice] bob is not in your ignored-players list, there is nothing to remove.\n", server.run("alice /ignore delete bob"));
		assertEquals("[alice] Command not understood.\n[alice] /ignore NAME, /ignore list or /ignore del NAME\n", server.run("alice /ignore drop bob"));
	}

	@Test
	void unregisterRemovesTheContact() throws Exception {
		server.run("alice /register email alice@example.com");
		// The second call finds no contact, which shows that the first one removed it.
		assertEquals("[alice] You have successfully unregistered from alerts.\n", server.run("alice /unregister"));
		assertEquals("[alice] You are not registered, there is nothing to unregister.\n", server.run("alice /unregister"));
	}

	@Test
	void consoleMayNotUseTheCommands() throws Exception {
		// Each of the seven commands, run by the console without arguments, answers with the same
		// refusal naming that command.
		for (String command : new String[] {"carriers", "register", "terms", "unregister", "alertpref", "ignore", "alert"}) {
			assertEquals("[CONSOLE] [AlertAPI] Only players may use /" + command + ".\n", server.run("/" + command));
		}
	}
}
