/*
 * Base for data handed out in chunks. It validates the type and extension and keeps the read
 * offset, the whole-data SHA-1, the block SHA-1 list, and the temporary id and hosting server set
 * through setters. ChunkUploadRequest reads all of these into its URL and parameters. Subclasses
 * fill sha1 and blockSha1s and supply reading, size and the encrypted digest.
 */
package app.upload;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import javax.crypto.Cipher;

public abstract class UploadSource {

	public static final int MAX_EXT_LENGTH = 5;

	public String fileType;

	public String ext;

	public int offset;

	public String sha1;

	public String hostingServer;

	public String tempId;

	public List<String> blockSha1s;



	public UploadSource(String type, String ext) throws IOException {
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(ext)) {
			throw new IllegalArgumentException(
					"The upload file parameters should not be null");
		}
		if (!FileTypes.isKnownType(type)) {
			throw new IllegalArgumentException(String.format(
					"The type %s is not supported", type));
		}
		// Extensions may have at most five characters, so "jpeg" passes and "backup" is rejected.
		if (ext.length() > MAX_EXT_LENGTH) {
			throw new IllegalArgumentException(String.format(
					"The ext's %s length should not exceeds %d", ext,
					MAX_EXT_LENGTH));
		}
		this.fileType = type;
		this.ext = ext;
		this.tempId = null;
		this.hostingServer = null;
	}

	public List<String> getBlockSha1s() {
		return blockSha1s;
	}

	public String getExt() {
		return ext;
	}

	public String getSha1() {
		return sha1;
	}

	public String getHostingServer() {
		return hostingServer;
	}

	public int getOffset() {
		return offset;
	}

	public String getTempId() {
		return tempId;
	}

	public String getFileType() {
		return fileType;
	}

	/**
	 * ChunkUploadRequest uses this to choose the URL suffix and whether the tmpid, hosting server
	 * and offset parameters are needed.
	 */
	public boolean isAtStart() {
		return offset == 0;
	}

	public void setHostingServer(String hostingServer) {
		this.hostingServer = hostingServer;
	}

	public void setTempId(String tempid) {
		this.tempId = tempid;
	}

	public void reset() {
		this.offset = 0;
	}

	/**
	 * True only when a read of length would finish the data: with size 100, offset 90 and length
	 * 10 it holds, while at offset 100 it is false because nothing remains.
	 */
	public boolean reachesEnd(int length) throws IOException {
		return offset < getTotalSize() && offset + length >= getTotalSize();
	}

	/**
	 * Does nothing here; FileUploadSource overrides open and close to hold its file open.
	 */
	public void open() throws IOException {

	}

	public void close() throws IOException {

	}
	public abstract byte[] readChunk(int len) throws IOException;

	public abstract String encryptedDigest(Cipher cipher);

	public abstract int getTotalSize() throws IOException;

}
