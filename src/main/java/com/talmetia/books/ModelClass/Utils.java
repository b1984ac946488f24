package com.talmetia.books.ModelClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class Utils {
	/**
	 * Copies until read returns -1; neither stream is closed or flushed here. A failed read or
	 * write is thrown to the caller, so a cut-off copy is never taken for a whole one.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size=1024;
		byte[] bytes=new byte[buffer_size];
		for(;;){
			// Only count bytes are written because a read may fill less than the buffer.
			int count=is.read(bytes, 0, buffer_size);
			if(count==-1) break;
			os.write(bytes, 0, count);
		}
    }

}
