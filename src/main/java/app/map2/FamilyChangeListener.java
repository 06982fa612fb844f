/*
 * Callback that receives a list of device share records.
 */
package app.map2;

import com.xiaomi.finddevice.protocol.ShareInfo;

import java.util.List;

public interface FamilyChangeListener {
    /**
     * @param shareInfos 设备分享信息
     */
    void onShareInfos(List<ShareInfo> shareInfos);
}
