/*
 * Header fields shared by the push payload subclasses, with setters that the parsers call and
 * getters for readers.
 */
package app.push;

public abstract class PushPayload {
    public int version;
    public String type;
    public long msgId;
    public long timestamp;
    public String content;

    public String getContent() {
        return this.content;
    }

    public long getMsgId() {
        return this.msgId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getType() {
        return this.type;
    }

    public int getVersion() {
        return this.version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes the version as decimal text and stores it as an int; for example, "3" gives 3. Empty
     * or non-numeric text throws NumberFormatException.
     */
    public void setVersion(String version) {
        this.version = Integer.parseInt(version);
    }
}
