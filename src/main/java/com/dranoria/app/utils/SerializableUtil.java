/*
 * obj2Str writes an object with Java serialization and Base64-encodes the bytes; str2Obj decodes
 * and deserializes them again. A string from obj2Str therefore gives back a new object with the
 * same field values.
 */
package com.dranoria.app.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable object into a Base64 string (for SharedPreferences) and back.
 */
public class SerializableUtil {

	public static String obj2Str(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// obj and every non-transient field it reaches must be Serializable, or writeObject throws
		// NotSerializableException.
		oos.writeObject(obj);
		// Closing flushes the object stream so that all bytes reach bos before toByteArray reads
		// them.
		oos.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	public static Object str2Obj(String str) throws IOException, ClassNotFoundException {
		// Base64.DEFAULT output contains line breaks, and decoding with the same flag accepts
		// them.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
