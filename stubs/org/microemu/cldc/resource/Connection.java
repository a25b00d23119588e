package org.microemu.cldc.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the Siemens phone's resource:// connection, which serves a file from the JAR's
 * root. MicroEmulator finds it by the protocol's name; it serves the class-path resource.
 */
public class Connection implements InputConnection, ConnectionImplementation {
	private String resource;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		resource = "/" + name.substring("resource://".length());
		if (getClass().getResource(resource) == null)
			throw new ConnectionNotFoundException("no resource " + resource);
		return this;
	}

	public InputStream openInputStream() throws IOException {
		return getClass().getResourceAsStream(resource);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public void close() {
	}
}
