/*
 * Map item for a shared location, identified by the sharing user's id; its key string is its image
 * key from DeviceImageCache.
 */
package map;

import com.baidu.mapapi.model.LatLng;
import com.xiaomi.finddevice.protocol.ShareInfo;

import app.bluetooth.DeviceImageCache;

public class ShareItem extends MapItem {

    public final ShareInfo shareInfo;

    public ShareItem(ShareInfo shareInfo, LatLng latLng, double accuracy) {
        // shareInfo must be non-null, since its user id is read here.
        super(shareInfo.getUserId(), latLng, accuracy);
        this.shareInfo = shareInfo;
    }

    @Override
    public String getImageUrlKey() {
        return DeviceImageCache.buildShareKey(this.shareInfo);
    }

    @Override
    public String getKeyString() {
        return getImageUrlKey();
    }

    public ShareInfo getShareInfo() {
        return this.shareInfo;
    }

}
