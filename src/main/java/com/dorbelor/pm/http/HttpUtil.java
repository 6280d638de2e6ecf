/*
 * Holds a helper that gzip-compresses a byte array in memory.
 */
package com.dorbelor.pm.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class HttpUtil {

	/**
	 * Returns data compressed in the gzip format.
	 */
	public static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// close() finishes the gzip stream and writes its trailer, so the bytes are read out only
		// after it.
		gzip.close();
		return out.toByteArray();
	}
}
