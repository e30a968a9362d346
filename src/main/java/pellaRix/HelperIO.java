/*
 * Copies bytes between files and streams and closes streams, printing any IOException instead of
 * throwing it. Every copy overload ends in copyFile(InputStream, OutputStream), which closes both
 * streams itself, so the callers' finally blocks close them a second time.
 */
package pellaRix;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class HelperIO {

	/**
	 * Accepts null, and a failing close is only printed.
	 */
	public static void closeStream(InputStream inputstream) {
		if (inputstream != null)
			try {
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Flushes before closing so buffered bytes reach the target.
	 */
	public static void closeStream(OutputStream outputstream) {
		if (outputstream != null)
			try {
				outputstream.flush();
				outputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static void closeChannel(FileChannel channel) {
		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when either file cannot be opened or the copy fails; an existing output file
	 * is truncated first.
	 */
	public static boolean copyFile(String inFilename, String outFileName ) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFileName);
			return copyFile(in, out);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return false;
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}

	/**
	 * Failures are only printed, and the caller's stream is closed on return.
	 */
	public static void copyFile(String inFilename, OutputStream out ) {
		InputStream in = null;
		try {
			in = new FileInputStream(inFilename);
			copyFile(in, out);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}

	public static void copyFile(InputStream in, String outFileName ) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(outFileName);
			copyFile(in, out);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}



	/**
	 * Returns false when a read or write fails.
	 */
	public static boolean copyFile(InputStream in, OutputStream out) {
		// Copies in 8 KB chunks until read returns -1; a 20000-byte input takes reads of 8192,
		// 8192 and 3616 bytes.
		byte[] buffer = new byte[8192];

		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed even on success, so neither can be reused afterwards.
			closeStream(in);
			closeStream(out);
		}
	}


}
