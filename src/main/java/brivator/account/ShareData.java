/*
 * Describes one item to share: a required key plus optional type, title, subtitle, summary, URL,
 * tags and icon. Content can be set field by field, or copied in bulk from an UploadConfig and
 * then adjusted through the setters.
 */
package brivator.account;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * ShareData 封装了分享的内容
 */
public class ShareData {
    public String type;
    public String title;
    public String subtitle;
    public String key;
    public String summary;
    public String url;
    public ArrayList<String> tags;
    public Bitmap icon;

    public ShareData(String key) {
        this.key = key;
    }

    /**
     * A null config is tolerated and leaves everything but the key null. The title comes from the
     * config's name. The tags list is the same list object as the config's, so a change to one
     * shows in the other. The icon is never taken from the config and must be set separately.
     */
    public ShareData(String key, UploadConfig config) {
        this.key = key;
        if (config != null) {
            this.title = config.name;
            this.subtitle = config.subtitle;
            this.summary = config.summary;
            this.url = config.url;
            this.tags = config.tags;
            this.type = config.type;
        }
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getSummary() {
        return summary;
    }

    public String getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
