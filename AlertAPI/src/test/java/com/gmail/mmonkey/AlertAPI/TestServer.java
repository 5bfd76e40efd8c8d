package com.gmail.mmonkey.AlertAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import console.ConsoleServer;

/**
 * The server stand-in with the plug-in's built classes, as the README's start command runs it
 * with the jar. The plug-in's classes are not on the test class path: each server loads them
 * anew, so no state is left over from another test.
 */
class TestServer implements AutoCloseable {

	final File dataFolder;
	final List<String> logged = new ArrayList<String>();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	final ConsoleServer host;
	private final Handler logHandler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			logged.add(record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	TestServer(File plugins) throws Exception {
		// Relative to the working directory, so the plug-in must be compiled into target/classes
		// before the tests run.
		this(plugins, new File("target/classes"));
	}

	TestServer(File plugins, File pluginFile) throws Exception {
		dataFolder = new File(plugins, "AlertAPI");
		// The plug-in's log lines are captured here. The handler is removed in close, otherwise
		// each test's servers would keep adding to older lists.
		Logger.getLogger("Minecraft").addHandler(logHandler);
		host = new ConsoleServer(pluginFile, plugins, new PrintStream(printed, true, "UTF-8"));
	}

	/**
	 * Plays the console lines and returns what they printed.
	 */
	String run(String... lines) throws Exception {
		for (String line : lines) {
			host.handle(line);
		}
		String out = printed.toString("UTF-8");
		// Reset so each call returns only the lines its own input produced.
		printed.reset();
		return out;
	}

	/**
	 * Calls a public static method of the plug-in's main class, as another plug-in does.
	 */
	Object call(String method, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// Any argument that is not a String is taken as an ArrayList, so only methods declared
			// with exactly these types are found.
			types[i] = args[i] instanceof String ? String.class : ArrayList.class;
		}
		return host.getPlugin().getClass().getMethod(method, types).invoke(null, args);
	}

	@Override
	public void close() throws Exception {
		host.stop();
		// Removed after stop, so lines logged while the plug-in is disabled are still recorded.
		Logger.getLogger("Minecraft").removeHandler(logHandler);
	}
}
