/*
 * Serves an in-memory byte array as an upload source. It computes the whole-array SHA-1 and the
 * per-block SHA-1 list once in the constructor, then hands the data out in sequential chunks that
 * advance the inherited offset.
 */
package app.upload;

import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

import app.cloud.util.TextUtils2;

public class ByteArrayUploadSource extends UploadSource {
	public byte[] data;

	public ByteArrayUploadSource(byte[] data, String type, String ext)
			throws IOException {
		super(type, ext);
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException(
					"The data to be uploaded should not be null");
		}
		this.data = data;
		// The digest is computed eagerly so that a source which cannot be hashed is never built; a
		// null result becomes an IOException.
		sha1 = TextUtils2.computeSha1(data);
		if (sha1 == null) {
			throw new IOException("Calculate file sha-1 digest error");
		}
		blockSha1s = TextUtils2.computeBlockSha1s(this.data);
	}

	@Override
	public byte[] readChunk(int len) {
		if (offset < getTotalSize()) {
			byte[] chunk;
			// The last chunk is clamped to what remains: with 10 bytes, offset 8 and len 5, only 2
			// bytes are copied and offset becomes 10, after which every call returns null.
			if (len < (getTotalSize() - offset)) {
				chunk = new byte[len];
			} else {
				chunk = new byte[getTotalSize() - offset];
			}
			System.arraycopy(data, offset, chunk, 0, chunk.length);
			offset += chunk.length;
			return chunk;
		}
		return null;
	}

	@Override
	public String encryptedDigest(Cipher cipher) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.update(cipher.doFinal(data));
			return TextUtils2.toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getTotalSize() {
		return data.length;
	}

}
