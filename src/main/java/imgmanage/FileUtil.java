/*
 * Reads a whole file into a byte array sized from its length before reading.
 */
package imgmanage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * The whole file's bytes, or null when it can't be read.
	 */
	public static byte[] getByte(String path) {
		File file = new File(path);
		byte[] bytes = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// readFully must fill the entire array: a file that has shrunk ends in EOFException,
			// and a missing one in FileNotFoundException, and both give null.
			in.readFully(bytes);
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}
}
