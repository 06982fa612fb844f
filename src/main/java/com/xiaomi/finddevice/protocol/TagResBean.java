/*
 * Plain data holder with an integer id, a map of names keyed by string, a sort id and an icon URL,
 * read and written through getters and setters.
 */
package com.xiaomi.finddevice.protocol;

import java.util.HashMap;
import java.util.Map;

public class TagResBean {
    int id;
    /**
     * nameMap and iconUrl start non-null (an empty map and an empty string) and stay so unless a
     * setter passes null.
     */
    Map<String,String> nameMap = new HashMap<>();
    int sortId;
    String iconUrl = "";

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public Map<String, String> getNameMap() {
        return nameMap;
    }

    public int getSortId() {
        return sortId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNameMap(Map<String, String> nameMap) {
        this.nameMap = nameMap;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }
}
