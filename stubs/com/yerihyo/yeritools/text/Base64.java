/*
 * Small replacement for yeritools' Base64: a serializable object as Base64 text and back, by Java
 * serialization and java.util.Base64.
 */
package com.yerihyo.yeritools.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Base64 {

	public static String encodeObject(Serializable object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new IllegalStateException("cannot serialize " + object, e);
		}
		return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object decodeToObject(String encoded) {
		byte[] bytes = java.util.Base64.getDecoder().decode(encoded);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("cannot deserialize", e);
		}
	}
}
