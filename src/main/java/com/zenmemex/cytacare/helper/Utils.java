/*
 * Copies bytes from the input stream to the output stream in 1024-byte chunks until end of stream;
 * any exception silently stops the copy.
 */
package com.zenmemex.cytacare.helper;

import java.io.InputStream;
import java.io.OutputStream;

class Utils {
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] buffer = new byte[1024];
			int BufferSize = 1024;
			int len = 0;
			while ((len = is.read(buffer, 0, BufferSize)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (Exception e) {
		}
	}
}
