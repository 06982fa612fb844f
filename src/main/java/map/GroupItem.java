/*
 * Map item that groups other items; its key is built from its children, and it has no single image
 * key.
 */
package map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class GroupItem extends MapItem {

    public List<MapItem> children;

    public GroupItem(String groupId, LatLng latLng, List<MapItem> children) {
        // Groups always carry accuracy 0.
        super(groupId, latLng, 0);
        this.children = children;
    }

    @Override
    public String getKeyString() {
        StringBuilder ret = new StringBuilder();
        // Appends each child key followed by ";"; for example, children with keys "a" and "b" give
        // "a;b;", and an empty list gives an empty string.
        for (MapItem child: children) {
            ret.append(child.getKeyString());
            ret.append(";");
        }
        return ret.toString();
    }

    @Override
    public String getImageUrlKey() {
        throw new IllegalStateException("call getImageUrlKeyList() for group marker");
    }

    public List<MapItem> getChildren() {
        return this.children;
    }

    public void setChildren(List<MapItem> children) {
        this.children = children;
    }
}
