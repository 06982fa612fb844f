package app.util3;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.cloud.util.TextUtils2;

/**
 * Digests of stream contents.
 */
public class DigestUtil {

	/** SHA-1 of everything left in the stream, as lowercase hex; the stream is not closed. */
	public static String sha1(InputStream in) throws IOException
	{
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		byte[] buffer = new byte[16384];
		int n;
		while ((n = in.read(buffer)) != -1) {
			digest.update(buffer, 0, n);
		}
		return TextUtils2.toHex(digest.digest());
	}
}
