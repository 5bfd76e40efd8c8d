/*
 * Writes one object graph to a file with ObjectOutputStream and reads it back with
 * ObjectInputStream; load returns a plain Object, so callers cast it.
 */
package com.gmail.mmonkey.AlertAPI;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps an object in a file by Java serialization.
 */
public class SaveLoad {
	
	/**
	 * Replaces any file already at path, and throws if any object reached is not Serializable.
	 */
	public static void save(Object obj, String path) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(obj);
		}
	}
	
	public static Object load(String path) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		}
	}
	
}
