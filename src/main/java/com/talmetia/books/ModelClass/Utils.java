package com.talmetia.books.ModelClass;

import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class Utils {
	/**
	 * Copies until read returns -1; neither stream is closed or flushed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os){
		final int buffer_size=1024;
		try{
			byte[] bytes=new byte[buffer_size];
			for(;;){
				// Only count bytes are written because a read may fill less than the buffer.
				int count=is.read(bytes, 0, buffer_size);
				if(count==-1) break;
				os.write(bytes, 0, count);
			}
		}
		catch(Exception ex){}
    }

}
