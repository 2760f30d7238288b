/*
 * Reads a stream to its end into a byte array, in chunks of 512 bytes.
 */
package com.sytavik.accountkit.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil
{
	/**
	 * Blocks until read returns -1 and leaves the stream open for the caller. An empty stream
	 * yields a zero-length array.
	 */
	public static final byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		while(true) {
			int nRead = in.read(buffer, 0, buffer.length);
			if(nRead == -1) {
				return baos.toByteArray();
			}
			baos.write(buffer, 0, nRead);
		}
	}
}
