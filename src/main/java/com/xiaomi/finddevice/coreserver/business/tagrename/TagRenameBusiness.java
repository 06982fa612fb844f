/*
 * Runs two cloud operations on CoreServer as SingleTaskMissions. One loads the tag resources
 * sorted by sort id; the other saves a new accessory name and icon for a device. Each operation
 * creates its own CloudApi with the device credential manager and releases it in a finally block.
 * Results go to listener callbacks from inside the task body rather than being returned, so
 * callers get them asynchronously. The class is a shared instance through a lazy holder.
 */
package com.xiaomi.finddevice.coreserver.business.tagrename;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTask;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.TagResBean;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;
import account.auth.FindService;

import java.util.Comparator;
import java.util.List;

import app.proxy.Logger;

public class TagRenameBusiness {

    public interface TagResListener{
        public void onLoadFinish(List<TagResBean> list);
    }

    public interface SaveNameListener{
        public void onSave(int code);
    }

    public static final int ERROR_CODE_NAME_TOO_LONG = 86421;
    public static final int ERROR_CODE_NAME_TOO_ILLEGAL = 86420;
    public static final int ERROR_CODE_NAME_SUCCESS = 0;
    public static final int ERROR_CODE_NAME_UNKNOW_ERROR = -1;

    public static final class InstanceHolder {
        private static final TagRenameBusiness INSTANCE = new TagRenameBusiness();

        private InstanceHolder() {
        }

        public static TagRenameBusiness get() {
            return INSTANCE;
        }
    }

    public static TagRenameBusiness getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The listener receives null on a null list, an empty list or an exception; otherwise it
     * receives the list sorted ascending by getSortId.
     */
    public void getTagRes(TagResListener listener){
        CoreServer.getInstance().executeMission(new SingleTaskMission(new SingleTask() {
            @Override
            public void runWhitOutFinish() {
                // Created before the try, so the finally release covers only an instance that was
                // created.
                CloudApi cloudApi = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
                try {
                    List<TagResBean> list = cloudApi.getTagResources();
                    // An empty result is reported as null, the same as a failure.
                    if(list != null && list.size() != 0){
                        list.sort(Comparator.comparingInt(TagResBean::getSortId));
                    }else{
                        listener.onLoadFinish(null);
                        return;
                    }
                    listener.onLoadFinish(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onLoadFinish(null);
                } finally {
                    // Runs after the listener callback, including after the early return for an
                    // empty list.
                    cloudApi.release();
                }
            }

        },null,"getTagRes"));
    }

    /**
     * onSave receives the server's code, the code carried by an ApiException, or -1 for any other
     * exception.
     */
    public void save(String name, int iconId, FDevice device, SaveNameListener saveNameListener){
        CoreServer.getInstance().executeMission(new SingleTaskMission(new SingleTask(){

            @Override
            public void runWhitOutFinish() {
                CloudApi cloudApi = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
                try {
                    int code = cloudApi.updateAccessoryName(device.getFid(),name,iconId,device.getUserId());
                    saveNameListener.onSave(code);
                } catch (FindService.ApiException e){
                    saveNameListener.onSave(e.getCode());
                }catch (Exception e){
                    Logger.logException(e);
                    saveNameListener.onSave(-1);
                } finally {
                    cloudApi.release();
                }
            }
        },null,"tra name save"));
    }
}
