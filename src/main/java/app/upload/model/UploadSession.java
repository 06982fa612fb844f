/*
 * Gathers the state of one upload in two groups. Four collaborators are fixed at construction: the
 * source config, the ranging listener, the readiness check and the encryption info. Mutable fields
 * such as the session id, mime type, upload key, key material, tag and result are filled in later
 * through setters. Device id and timeout are not stored here but read through from the config.
 */
package app.upload.model;

import app.upload2.EncryptInfo;
import app.upload2.FileSource;
import upload.thumbnail.KeyMaterialInfo;

public class UploadSession {
    public UploadResult result;
    public final FileSource config;
    public final RangingListener rangingListener;
    public final Readiness readiness;
    public final EncryptInfo encryptInfo;

    public String fileName;

    public String sessionId;
    /**
     * Plain flag changed only through setReady. isReady returns this flag and does not consult the
     * readiness collaborator.
     */
    public boolean ready;
    public String mimeType;
    public String uploadKey;
    public KeyMaterialInfo keyInfo;
    public String tag;

    /**
     * Stores the four references as given, with no null checks. The mutable fields start as null
     * or false.
     */
    public UploadSession(FileSource config,
                         RangingListener rangingListener,
                         Readiness readiness, EncryptInfo encryptInfo) {
        this.config = config;
        this.rangingListener = rangingListener;
        this.readiness = readiness;
        this.encryptInfo = encryptInfo;
    }
    public String getFileName(){
        return fileName;
    }
    public EncryptInfo getEncryptInfo() {
        return encryptInfo;
    }

    /**
     * Reads straight from config, as getTimeout does, so both reflect the config's current values
     * and need a non-null config.
     */
    public String getDeviceId() {
        return config.deviceId;
    }

    public long getTimeout() {
        return config.timeout;
    }

    public String getSessionId() {
        return sessionId;
    }

    public RangingListener getRangingListener() {
        return rangingListener;
    }

    public FileSource getConfig() {
        return config;
    }

    public String getMimeType() {
        return mimeType;
    }


    public Readiness getReadiness() {
        return readiness;
    }

    public String getUploadKey() {
        return uploadKey;
    }
    public KeyMaterialInfo getKeyInfo() {
        return keyInfo;
    }
    public String getTag() {
        return tag;
    }
    public UploadResult getResult() {
        return result;
    }
    public boolean isReady(){
        return ready;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }
    public void setKeyInfo(KeyMaterialInfo keyInfo) {
        this.keyInfo = keyInfo;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setResult(UploadResult result) {
        this.result = result;
    }
}
