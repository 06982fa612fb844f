/*
 * Reads an upload from a file on disk. The constructor hashes the file by path. Chunk reads and
 * getTotalSize go through a RandomAccessFile that exists only between open and close, so before
 * open the size is 0 and readChunk returns null.
 */
package app.upload;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import javax.crypto.Cipher;

import app.cloud.util.TextUtils2;

public class FileUploadSource extends UploadSource {

	public String filePath;

	public RandomAccessFile file;


	public FileUploadSource(String srcFile, String type, String ext)
			throws IOException {
		super(type, ext);
		if (TextUtils.isEmpty(srcFile)) {
			throw new IllegalArgumentException(
					"The upload file parameters should not be null");
		}
		filePath = srcFile;
		sha1 = TextUtils2.computeFileSha1(this.filePath);
		if (sha1 == null) {
			throw new IOException("Calculate file sha-1 digest error");
		}
		blockSha1s = TextUtils2.computeFileBlockSha1s(this.filePath);
	}

	@Override
	public void close() throws IOException {
		if (file != null) {
			file.close();
		}
		file = null;
	}

	@Override
	public byte[] readChunk(int len) throws IOException {
		// Each read seeks to the shared offset first, so rewinding offset, as
		// ChunkUploadRequest.onBeforeConnect does, rereads earlier bytes.
		if (file != null && offset < file.length()) {
			byte[] chunk;
			if (len < (getTotalSize() - offset)) {
				chunk = new byte[len];
			} else {
				chunk = new byte[getTotalSize() - offset];
			}
			file.seek(offset);
			file.read(chunk);
			offset += chunk.length;
			return chunk;
		}
		return null;
	}

	@Override
	public String encryptedDigest(Cipher cipher) {
		MessageDigest digest = null;
		FileInputStream fis = null;
		try {
			digest = MessageDigest.getInstance("SHA1");
			File xxFile = new File(filePath);
			fis = new FileInputStream(xxFile);
			byte[] buffer = new byte[4096];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				// Each buffer of up to 4096 bytes is passed through doFinal on its own, and the
				// result is fed into the digest.
				digest.update(cipher.doFinal(buffer, 0, len));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return digest != null ? TextUtils2.toHex(digest.digest()) : null;
	}

	@Override
	public int getTotalSize() throws IOException {
		// The file length is cast to int, matching the int offsets and sizes used across the
		// upload classes.
		return file == null ? 0 : (int) file.length();
	}

	@Override
	public void open() throws IOException {
		file = new RandomAccessFile(this.filePath, "r");
	}
}
