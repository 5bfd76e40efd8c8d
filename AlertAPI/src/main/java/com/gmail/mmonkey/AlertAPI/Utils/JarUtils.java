package com.gmail.mmonkey.AlertAPI.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reaches files bundled inside the plug-in's own jar.
 */
public class JarUtils {
	
	/**
	 * Copies the named entry of the plug-in jar to the destination path; nothing is written when
	 * the jar has no such entry.
	 */
	public static void extractFromJar(String name, String destination) throws IOException {
		// The leading slash resolves the name from the jar root rather than from this class's
		// package.
		try (InputStream in = JarUtils.class.getResourceAsStream("/" + name)) {
			if (in != null) {
				// No REPLACE_EXISTING option is given, so this throws FileAlreadyExistsException
				// if the destination already exists.
				Files.copy(in, Paths.get(destination));
			}
		}
	}
	
	public static URL getJarUrl(File file) throws MalformedURLException {
		return file.toURI().toURL();
	}
	
}
