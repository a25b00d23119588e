package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Stand-in for the Siemens phone's file system, written from the MIDlet's calls. Drive A: is the
 * folder A under a root on this machine (system property siemens.fs.root, default "siemens-fs" in
 * the working directory); a name with no drive is the MIDlet's own file, kept in the folder
 * "midlet" under the root. The drive's capacity is the system property siemens.fs.capacity.
 */
public class File {
	private static final Hashtable open = new Hashtable();
	private static int nextDescriptor = 1;

	/** The folders exist from the start, as on the phone. */
	public File() {
		new java.io.File(root(), "A/Light patterns").mkdirs();
		new java.io.File(root(), "midlet").mkdirs();
	}

	private static java.io.File root() {
		return new java.io.File(System.getProperty("siemens.fs.root", "siemens-fs"));
	}

	private static java.io.File toFile(String name) {
		if (name.length() > 1 && name.charAt(1) == ':') {
			return new java.io.File(root(), name.charAt(0) + "/" + name.substring(2).replace('\\', '/'));
		}
		return new java.io.File(root(), "midlet/" + name);
	}

	private static RandomAccessFile file(int descriptor) throws IOException {
		RandomAccessFile file = (RandomAccessFile) open.get(Integer.valueOf(descriptor));
		if (file == null)
			throw new IOException("no open file " + descriptor);
		return file;
	}

	/** Opens the file for reading and writing, creating it when missing. */
	public int open(String name) throws IOException {
		synchronized (open) {
			open.put(Integer.valueOf(nextDescriptor), new RandomAccessFile(toFile(name), "rw"));
			return nextDescriptor++;
		}
	}

	/** Returns the count read, 0 or less at the end of the file. */
	public int read(int descriptor, byte[] buf, int offset, int count) throws IOException {
		return file(descriptor).read(buf, offset, count);
	}

	public int write(int descriptor, byte[] buf, int offset, int count) throws IOException {
		file(descriptor).write(buf, offset, count);
		return count;
	}

	public int length(int descriptor) throws IOException {
		return (int) file(descriptor).length();
	}

	public int close(int descriptor) throws IOException {
		file(descriptor).close();
		open.remove(Integer.valueOf(descriptor));
		return 0;
	}

	public static int truncate(int descriptor, int size) throws IOException {
		RandomAccessFile file = file(descriptor);
		file.setLength(size);
		file.seek(Math.min(file.getFilePointer(), size));
		return 0;
	}

	/** Positive when the file is there, negative when not. */
	public static int exists(String name) {
		return toFile(name).exists() ? 1 : -1;
	}

	public static int delete(String name) throws IOException {
		if (!toFile(name).delete())
			throw new IOException("cannot delete " + name);
		return 1;
	}

	/** The bare names in a folder. */
	public static String[] list(String folder) throws IOException {
		String[] names = toFile(folder).list();
		if (names == null)
			throw new IOException("no folder " + folder);
		Arrays.sort(names);
		return names;
	}

	/** The drive's capacity less the bytes its files take. */
	public static int spaceAvailable() {
		return Integer.getInteger("siemens.fs.capacity", 1048576).intValue() - (int) used(root());
	}

	private static long used(java.io.File folder) {
		long bytes = 0;
		java.io.File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			bytes += files[i].isDirectory() ? used(files[i]) : files[i].length();
		return bytes;
	}

	/** The full path of a file. */
	public String buildPath(String name) {
		return toFile(name).getPath();
	}
}
