/*
 * Defines a Binder IPC contract for opening, using and closing continuity channels, plus service
 * checks, service binding and a generic named-method call, and implements both ends of its
 * transport by hand. A caller gets an instance from Stub.asInterface. In the same process that is
 * the registered Stub subclass itself; otherwise it is a Proxy2 that packs each call into a Parcel
 * holding DESCRIPTOR and the arguments and sends it under one of twenty transaction codes. On the
 * receiving side, Stub.onTransact checks the token, reads the arguments back in the exact order
 * the proxy wrote them, calls the abstract method and writes a no-exception header plus any
 * result. Nullable Parcelables on both sides use ParcelableHelper's int-marker encoding, and
 * listeners and callbacks travel as binders so the service can call back into the caller.
 */
package app.continuity;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.ChannelConfirmOptions;
import com.xiaomi.continuity.channel.ChannelInnerListener2;
import com.xiaomi.continuity.channel.ClientChannelOptions;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.ReturnValueWrapper;
import com.xiaomi.continuity.channel.SendResultCallback2;
import com.xiaomi.continuity.channel.ServerChannelOptions;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.weltara.LinkAddress;

/**
 * 连续性连接管理器。
 * <p>
 * 提供通道开启、关闭、数据发送、服务绑定、文件描述符发送、远程方法调用等功能。
 * 包含服务端（openServerChannel/openServerChannelV2）和客户端（openClientChannel/openClientChannelV2/openClientChannelForAddress/openClientChannelV2ForAddress）开通道、会话管理、通道参数配置、标签设置以及远程方法调用。
 * </p>
 *
 * @see ServiceName
 * @see ClientChannelOptions
 * @see ClientChannelOptionsV2
 * @see ServerChannelOptions
 * @see ServerChannelOptionsV2
 * @see ChannelInnerListener2
 * @see SendResultCallback2
 */
public interface ContinuityConnectionManager extends IInterface {
    /**
     * Interface token shared by both ends. Each Proxy2 call writes it first, Stub.onTransact
     * checks it with enforceInterface, and the Stub constructor registers under it so
     * queryLocalInterface can find a same-process object. If the two processes disagree on this
     * string, enforceInterface rejects every call.
     */
    public static final String DESCRIPTOR = "com.xiaomi.continuity.IContinuityConnectionManager";

    /**
     * 开启服务端通道。
     *
     * @param localId 本端ID
     * @param service 服务名
     * @param options 服务端通道参数
     * @param listener 服务端通道监听器
     * @return 会话ID
     */
    int openServerChannel(String localId, ServiceName service, ServerChannelOptions options, ChannelInnerListener2 listener) throws RemoteException;

    /**
     * 检查服务端服务是否可用。
     *
     * @param serviceName 服务名
     * @return 检查结果
     */
    int checkService(ServiceName serviceName) throws RemoteException;

    /**
     * 开启客户端通道（设备ID方式）。
     *
     * @param localId 本端ID
     * @param remoteId 远端ID
     * @param service 服务名
     * @param options 通道参数
     * @param listener 通道监听器
     * @return 会话ID
     */
    int openClientChannel(String localId, String remoteId, ServiceName service, ClientChannelOptions options, ChannelInnerListener2 listener) throws RemoteException;

    /**
     * 开启客户端通道（地址方式）。
     *
     * @param localId 本端ID
     * @param remoteLink 远端链接地址
     * @param service 服务名
     * @param options 通道参数
     * @param listener 通道监听器
     * @return 会话ID
     */
    int openClientChannelForAddress(String localId, LinkAddress remoteLink, ServiceName service, ClientChannelOptions options, ChannelInnerListener2 listener) throws RemoteException;

    /**
     * 更新状态。
     *
     * @param sessionId 会话ID
     * @param state 状态值
     */
    void updateState(int sessionId, int state) throws RemoteException;

    /**
     * 关闭会话。
     *
     * @param sessionId 会话ID
     */
    void closeChannel(int sessionId) throws RemoteException;

    /**
     * 发送数据。
     *
     * @param sessionId 会话ID
     * @param bytes 数据字节
     * @param metadata 元数据
     * @param listener 发送结果回调
     * @return 发送结果
     */
    int sendData(int sessionId, byte[] bytes, Bundle metadata, SendResultCallback2 listener) throws RemoteException;

    /**
     * 设置会话优先级。
     *
     * @param sessionId 会话ID
     * @param priority 优先级
     */
    void setPriority(int sessionId, int priority) throws RemoteException;

    /**
     * 获取连接信息。
     *
     * @param sessionId 会话ID
     * @param type 信息类型
     * @return 信息
     */
    Bundle getChannelInfo(int sessionId, int type) throws RemoteException;

    /**
     * 绑定服务。
     *
     * @param serviceName 服务名
     * @param timeout 超时时间
     */
    void bindService(ServiceName serviceName, int timeout) throws RemoteException;

    /**
     * 设置会话标签。
     *
     * @param sessionId 会话ID
     * @param tagType 标签类型
     * @param tag 标签内容
     */
    void setChannelTag(int sessionId, int tagType, String tag) throws RemoteException;

    /**
     * ChannelV2，开启server端。
     *
     * @param localId 本端ID
     * @param service 服务名
     * @param options 服务端通道参数
     * @param listener 服务端通道监听器
     * @return 会话ID
     */
    int openServerChannelV2(String localId, ServiceName service, ServerChannelOptionsV2 options, ChannelInnerListener2 listener) throws RemoteException;

    /**
     * ChannelV2，开启client端。
     *
     * @param localId 本端ID
     * @param remoteId 远端ID
     * @param service 服务名
     * @param options 客户端通道参数
     * @param listener 客户端通道监听器
     * @return 会话ID
     */
    int openClientChannelV2(String localId, String remoteId, ServiceName service, ClientChannelOptionsV2 options, ChannelInnerListener2 listener) throws RemoteException;

    /**
     * ChannelV2，client端使用地址+服务名直接连接。
     *
     * @param localId 本端ID
     * @param remoteLink 远端链接地址
     * @param service 服务名
     * @param options 客户端通道参数
     * @param listener 客户端通道监听器
     * @return 会话ID
     */
    int openClientChannelV2ForAddress(String localId, LinkAddress remoteLink, ServiceName service, ClientChannelOptionsV2 options, ChannelInnerListener2 listener) throws RemoteException;

    /**
     * 更新Channel的参数。
     *
     * @param sessionId 会话ID
     * @param tagMetadata 参数内容
     */
    int updateChannelOptions(int sessionId, Bundle tagMetadata) throws RemoteException;

    /**
     * 获取会话状态。
     *
     * @param sessionId 会话ID
     * @param metadata 元数据
     * @param statusMetadata 状态元数据
     */
    int getChannelStatus(int sessionId, Bundle metadata, Bundle statusMetadata) throws RemoteException;

    /**
     * 获取会话ID。
     *
     * @return 会话ID
     */
    String getSessionId() throws RemoteException;

    /**
     * 调用远程方法。
     *
     * @param methodName 方法名
     * @param params 方法参数
     * @return 方法返回值
     */
    ReturnValueWrapper callRemoteMethod(String methodName, Bundle params) throws RemoteException;

    /**
     * 确认通道。
     *
     * @param sessionId 会话ID
     * @param dataId 数据ID
     * @param options 确认参数
     */
    void confirmChannel(int sessionId, int dataId, ChannelConfirmOptions options) throws RemoteException;

    /**
     * 发送文件描述符。
     *
     * @param sessionId 会话ID
     * @param fd 文件描述符
     * @param metadata 元数据
     * @param listener 发送结果回调
     * @return 发送结果
     */
    int sendFileDescriptor(int sessionId, ParcelFileDescriptor fd, Bundle metadata, SendResultCallback2 listener) throws RemoteException;

    /**
     * 默认实现的 ContinuityConnectionManager。
     */
    public class ContinuityConnectionManagerDefault implements ContinuityConnectionManager {
        /**
         * Every method in this class ignores its arguments. Int-returning methods give 0,
         * object-returning ones give null, and void ones do nothing, so nothing is opened, sent or
         * stored.
         */
        @Override
        public int openServerChannel(String localId, ServiceName serviceName, ServerChannelOptions serverChannelOptions, ChannelInnerListener2 channelInnerListener2) throws RemoteException {
            return 0;
        }

        /**
         * Reports 0 for every service name, including null, without doing any lookup.
         */
        @Override
        public int checkService(ServiceName serviceName) throws RemoteException {
            return 0;
        }

        @Override
        public int openClientChannel(String localId, String remoteId, ServiceName serviceName, ClientChannelOptions clientChannelOptions, ChannelInnerListener2 channelInnerListener2) throws RemoteException {
            return 0;
        }

        @Override
        public int openClientChannelForAddress(String localId, LinkAddress linkAddress, ServiceName serviceName, ClientChannelOptions clientChannelOptions, ChannelInnerListener2 channelInnerListener2) throws RemoteException {
            return 0;
        }

        /**
         * No state is kept, so later calls such as getChannelInfo or getChannelStatus see no
         * effect of this update.
         */
        @Override
        public void updateState(int sessionId, int state) throws RemoteException {
        }

        @Override
        public void closeChannel(int sessionId) throws RemoteException {
        }

        /**
         * The byte array and metadata are dropped, and the callback is never invoked.
         */
        @Override
        public int sendData(int sessionId, byte[] bytes, Bundle bundle, SendResultCallback2 sendResultCallback2) throws RemoteException {
            return 0;
        }

        @Override
        public void setPriority(int sessionId, int priority) throws RemoteException {
        }

        /**
         * Returns null rather than an empty Bundle, so code that reads keys from the result has to
         * check for null first.
         */
        @Override
        public Bundle getChannelInfo(int sessionId, int type) throws RemoteException {
            return null;
        }

        @Override
        public String getSessionId() throws RemoteException {
            return null;
        }

        @Override
        public int openClientChannelV2(String localId, String remoteId, ServiceName serviceName, ClientChannelOptionsV2 clientChannelOptionsV2, ChannelInnerListener2 channelInnerListener2) throws RemoteException {
            return 0;
        }

        @Override
        public int openClientChannelV2ForAddress(String localId, LinkAddress linkAddress, ServiceName serviceName, ClientChannelOptionsV2 clientChannelOptionsV2, ChannelInnerListener2 channelInnerListener2) throws RemoteException {
            return 0;
        }

        @Override
        public void setChannelTag(int sessionId, int tagType, String tag) throws RemoteException {
        }

        /**
         * No binding takes place, and the timeout is not used to wait for anything.
         */
        @Override
        public void bindService(ServiceName serviceName, int timeout) throws RemoteException {
        }

        @Override
        public void confirmChannel(int sessionId, int dataId, ChannelConfirmOptions channelConfirmOptions) throws RemoteException {
        }

        @Override
        public int updateChannelOptions(int sessionId, Bundle bundle) throws RemoteException {
            return 0;
        }

        @Override
        public int getChannelStatus(int sessionId, Bundle metadata, Bundle statusMetadata) throws RemoteException {
            return 0;
        }

        @Override
        public int openServerChannelV2(String localId, ServiceName serviceName, ServerChannelOptionsV2 serverChannelOptionsV2, ChannelInnerListener2 channelInnerListener2) throws RemoteException {
            return 0;
        }

        @Override
        public int sendFileDescriptor(int sessionId, ParcelFileDescriptor parcelFileDescriptor, Bundle bundle, SendResultCallback2 sendResultCallback2) throws RemoteException {
            return 0;
        }

        /**
         * Returns null because no binder backs this object; passing it through
         * writeStrongInterface therefore writes a null binder.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * Like getChannelInfo, this yields null, so a named-method call through this class never
         * produces a ReturnValueWrapper.
         */
        @Override
        public ReturnValueWrapper callRemoteMethod(String methodName, Bundle bundle) throws RemoteException {
            return null;
        }
    }

    /**
     * 桩实现基类。
     */
    public abstract class Stub extends Binder implements ContinuityConnectionManager {
        /**
         * Transaction codes. Each must equal the literal code the matching Proxy2 method passes to
         * transact and the case label in onTransact, because the code alone, not the method name,
         * selects the method on the receiving side. They start at 1, the first user transaction
         * code Binder allows.
         */
        public static final int TRANSACTION_openServerChannel = 1;
        public static final int TRANSACTION_checkService = 2;
        public static final int TRANSACTION_openClientChannel = 3;
        public static final int TRANSACTION_openClientChannelForAddress = 4;
        public static final int TRANSACTION_updateState = 5;
        public static final int TRANSACTION_closeChannel = 6;
        public static final int TRANSACTION_sendData = 7;
        public static final int TRANSACTION_setPriority = 8;
        public static final int TRANSACTION_getChannelInfo = 9;
        public static final int TRANSACTION_getSessionId = 10;
        public static final int TRANSACTION_openClientChannelV2 = 11;
        public static final int TRANSACTION_openClientChannelV2ForAddress = 12;
        public static final int TRANSACTION_setChannelTag = 13;
        public static final int TRANSACTION_bindService = 14;
        public static final int TRANSACTION_confirmChannel = 15;
        public static final int TRANSACTION_updateChannelOptions = 16;
        public static final int TRANSACTION_getChannelStatus = 17;
        public static final int TRANSACTION_openServerChannelV2 = 18;
        public static final int TRANSACTION_sendFileDescriptor = 19;
        /**
         * Highest code in use; any other code falls through to the default branch and Binder's own
         * handling.
         */
        public static final int TRANSACTION_callRemoteMethod = 20;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly, so asInterface skips the proxy and no parceling happens.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Chooses how a caller reaches the service. A null binder yields null. A binder whose
         * local interface is registered under DESCRIPTOR and implements this interface is returned
         * as is, and its methods then run directly on the caller's thread. Anything else, such as
         * a binder from another process, is wrapped in a Proxy2.
         */
        public static ContinuityConnectionManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also covers a local object registered under the same descriptor
            // that does not implement this interface; such an object is treated like a remote
            // binder.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ContinuityConnectionManager)) {
                // A new Proxy2 is created on each call, so two asInterface calls on the same
                // remote binder give distinct but equivalent proxies.
                return new Proxy2(iBinder);
            }
            return (ContinuityConnectionManager) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            // Stub is itself the binder, so handing it to writeStrongInterface exposes this very
            // object to other processes.
            return this;
        }

        /**
         * Dispatches incoming transactions. It reads the arguments in the order the proxy wrote
         * them, calls the subclass implementation, then writes a no-exception header followed by
         * any return value. Returning true tells Binder that the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user range 1..16777215 (IBinder.LAST_CALL_TRANSACTION) carry an
            // interface token, so only those are checked. The system code tested next, 1598968902,
            // lies above that range and is answered without reading a token.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION
            if (code == 1598968902) {
                // Replying with DESCRIPTOR is what makes getInterfaceDescriptor on a remote
                // reference to this binder return it.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Reads the localId string, ServiceName, ServerChannelOptions and then the
                // listener binder, mirroring the write order of Proxy2.openServerChannel. A 0
                // marker for either Parcelable reaches the implementation as null.
                case 1:
                    // The listener arrives as a raw binder and is wrapped with
                    // ChannelInnerListener2.ChannelInnerListenerStub.asInterface. Calls on it therefore go back across
                    // the process boundary to the original caller.
                    int openServerChannel = openServerChannel(data.readString(), (ServiceName) ParcelableHelper.readParcelableOrNull(data, ServiceName.CREATOR), (ServerChannelOptions) ParcelableHelper.readParcelableOrNull(data, ServerChannelOptions.CREATOR), ChannelInnerListener2.ChannelInnerListenerStub.asInterface(data.readStrongBinder()));
                    // The zero header written here is what reply.readException consumes in the
                    // proxy, so the result int must come after it and not before.
                    reply.writeNoException();
                    reply.writeInt(openServerChannel);
                    return true;
                case 2:
                    // A null ServiceName arrives as a single 0 marker and reaches checkService as
                    // null.
                    int checkService = checkService((ServiceName) ParcelableHelper.readParcelableOrNull(data, ServiceName.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(checkService);
                    return true;
                case 3:
                    // The two strings are read in order, local id first and remote id second. If
                    // the proxy's writes were swapped, the devices would be swapped without any
                    // error being raised.
                    int openClientChannel = openClientChannel(data.readString(), data.readString(), (ServiceName) ParcelableHelper.readParcelableOrNull(data, ServiceName.CREATOR), (ClientChannelOptions) ParcelableHelper.readParcelableOrNull(data, ClientChannelOptions.CREATOR), ChannelInnerListener2.ChannelInnerListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(openClientChannel);
                    return true;
                case 4:
                    // The address variant reads a LinkAddress where the id-based variant reads a
                    // second string; codes 3 and 4 keep the two layouts apart.
                    int openClientChannelForAddress = openClientChannelForAddress(data.readString(), (LinkAddress) ParcelableHelper.readParcelableOrNull(data, LinkAddress.CREATOR), (ServiceName) ParcelableHelper.readParcelableOrNull(data, ServiceName.CREATOR), (ClientChannelOptions) ParcelableHelper.readParcelableOrNull(data, ClientChannelOptions.CREATOR), ChannelInnerListener2.ChannelInnerListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(openClientChannelForAddress);
                    return true;
                case 5:
                    // Java evaluates the two readInt calls left to right, so the first int becomes
                    // the session id and the second the state, matching the proxy's write order.
                    updateState(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 6:
                    closeChannel(data.readInt());
                    reply.writeNoException();
                    return true;
                case 7:
                    // createByteArray reads the length and then the bytes that writeByteArray
                    // wrote. A null array, sent as length -1, comes back as null.
                    int sendData = sendData(data.readInt(), data.createByteArray(), (Bundle) ParcelableHelper.readParcelableOrNull(data, Bundle.CREATOR), SendResultCallback2.SendResultCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(sendData);
                    return true;
                case 8:
                    // Same two-int layout as updateState: session id first, then priority.
                    setPriority(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 9:
                    Bundle channelInfo = getChannelInfo(data.readInt(), data.readInt());
                    reply.writeNoException();
                    // The Bundle result is written with flag 1
                    // (Parcelable.PARCELABLE_WRITE_RETURN_VALUE) behind the usual marker, so a
                    // null result becomes a single 0 that the proxy reads back as null.
                    ParcelableHelper.writeParcelableOrNull(reply, channelInfo, 1);
                    return true;
                case 10:
                    String sessionId = getSessionId();
                    reply.writeNoException();
                    // writeString accepts null, so a null session id from the implementation
                    // reaches the caller as null.
                    reply.writeString(sessionId);
                    return true;
                case 11:
                    // The V2 layouts match their V1 counterparts except for the options type. The
                    // distinct codes 11 and 12 decide which creator reads the options bytes.
                    int openClientChannelV2 = openClientChannelV2(data.readString(), data.readString(), (ServiceName) ParcelableHelper.readParcelableOrNull(data, ServiceName.CREATOR), (ClientChannelOptionsV2) ParcelableHelper.readParcelableOrNull(data, ClientChannelOptionsV2.CREATOR), ChannelInnerListener2.ChannelInnerListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(openClientChannelV2);
                    return true;
                case 12:
                    int openClientChannelV2ForAddress = openClientChannelV2ForAddress(data.readString(), (LinkAddress) ParcelableHelper.readParcelableOrNull(data, LinkAddress.CREATOR), (ServiceName) ParcelableHelper.readParcelableOrNull(data, ServiceName.CREATOR), (ClientChannelOptionsV2) ParcelableHelper.readParcelableOrNull(data, ClientChannelOptionsV2.CREATOR), ChannelInnerListener2.ChannelInnerListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(openClientChannelV2ForAddress);
                    return true;
                case 13:
                    // The tag string is read last, after the session id and tag type ints.
                    setChannelTag(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 14:
                    // Here the Parcelable comes before the int timeout, the reverse of most other
                    // layouts, matching the write order of Proxy2.bindService.
                    bindService((ServiceName) ParcelableHelper.readParcelableOrNull(data, ServiceName.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                case 15:
                    // Reads two ints, session id then data id, followed by optional confirm
                    // options that may be null.
                    confirmChannel(data.readInt(), data.readInt(), (ChannelConfirmOptions) ParcelableHelper.readParcelableOrNull(data, ChannelConfirmOptions.CREATOR));
                    reply.writeNoException();
                    return true;
                case 16:
                    // The Bundle argument may arrive as null; the result int follows the exception
                    // header.
                    int updateChannelOptions = updateChannelOptions(data.readInt(), (Bundle) ParcelableHelper.readParcelableOrNull(data, Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(updateChannelOptions);
                    return true;
                case 17:
                    // This case works as an in/out call. The caller's status Bundle is never sent;
                    // instead a fresh empty Bundle is handed to the implementation to fill, and it
                    // is written back after the result.
                    int channelId = data.readInt();
                    Bundle metadata = (Bundle) ParcelableHelper.readParcelableOrNull(data, Bundle.CREATOR);
                    Bundle statusMetadata = new Bundle();
                    int channelStatus = getChannelStatus(channelId, metadata, statusMetadata);
                    reply.writeNoException();
                    reply.writeInt(channelStatus);
                    // statusMetadata is never null here, so the marker is always 1 and the proxy
                    // always copies it into the caller's Bundle. Example reply: exception header
                    // 0, then the status int, marker 1, then the Bundle contents.
                    ParcelableHelper.writeParcelableOrNull(reply, statusMetadata, 1);
                    return true;
                case 18:
                    // Same layout as case 1 except that the options are read with the V2 creator.
                    int openServerChannelV2 = openServerChannelV2(data.readString(), (ServiceName) ParcelableHelper.readParcelableOrNull(data, ServiceName.CREATOR), (ServerChannelOptionsV2) ParcelableHelper.readParcelableOrNull(data, ServerChannelOptionsV2.CREATOR), ChannelInnerListener2.ChannelInnerListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(openServerChannelV2);
                    return true;
                case 19:
                    // The file descriptor is read with ParcelFileDescriptor.CREATOR behind the
                    // same null marker as other Parcelables. The callback binder is then wrapped
                    // as in case 7.
                    int sendFileDescriptor = sendFileDescriptor(data.readInt(), (ParcelFileDescriptor) ParcelableHelper.readParcelableOrNull(data, ParcelFileDescriptor.CREATOR), (Bundle) ParcelableHelper.readParcelableOrNull(data, Bundle.CREATOR), SendResultCallback2.SendResultCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(sendFileDescriptor);
                    return true;
                case 20:
                    ReturnValueWrapper callRemoteMethod = callRemoteMethod(data.readString(), (Bundle) ParcelableHelper.readParcelableOrNull(data, Bundle.CREATOR));
                    reply.writeNoException();
                    // The wrapper result uses the return-value flag as in case 9, and a null
                    // result becomes a single 0 marker.
                    ParcelableHelper.writeParcelableOrNull(reply, callRemoteMethod, 1);
                    return true;
                default:
                    // Unknown codes, and system codes other than the interface query, go to
                    // Binder's default handling, which reports false for codes it does not
                    // recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy2 代理类。
         */
        public static class Proxy2 implements ContinuityConnectionManager {
            /**
             * The remote binder that every call goes through. It is public and not final, so
             * reassigning it redirects all later calls made on this proxy.
             */
            public IBinder mRemote;

            /**
             * No null check is made here; asInterface passes only non-null binders.
             */
            public Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this proxy through
                // writeStrongInterface forwards the original binder rather than a new one.
                return this.mRemote;
            }

            /**
             * ContinuityConnectionManager描述符。
             * @return 接口描述符字符串
             */
            public String getInterfaceDescriptor() {
                // Returns the constant locally without a transaction, unlike asking the remote
                // binder for its descriptor.
                return ContinuityConnectionManager.DESCRIPTOR;
            }

            /**
             * 服务端开启通道。
             * @param serverUuid 服务端设备ID
             * @param name 服务名
             * @param options 服务端通道参数
             * @param channelListener 服务端通道监听器
             * @return 会话ID
             */
            @Override
            public int openServerChannel(String serverUuid, ServiceName name, ServerChannelOptions options, ChannelInnerListener2 channelListener) throws RemoteException {
                // Both parcels come from Android's pool and go back to it in the finally block,
                // even when transact or readException throws. Every proxy method below follows
                // this same pattern.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because the stub's enforceInterface reads
                    // it before any argument.
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeString(serverUuid);
                    ParcelableHelper.writeParcelableOrNull(data, name, 0);
                    ParcelableHelper.writeParcelableOrNull(data, options, 0);
                    // writeStrongInterface sends the listener's asBinder(), or a null binder for a
                    // null listener, so the service can call back into this process.
                    data.writeStrongInterface(channelListener);
                    // Flags 0 make the call synchronous: this thread blocks until the service's
                    // onTransact has filled in the reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the service side recorded in the reply header. When
                    // the header is the no-exception marker, it is consumed so that the next read
                    // is the result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // The return expression is evaluated before finally runs, so the result has
                    // already been read from reply by the time it is recycled.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 检查服务可用性。
             * @param name 服务名
             * @return 检查结果
             */
            @Override
            public int checkService(ServiceName name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    // A null ServiceName is sent as a lone 0 marker.
                    ParcelableHelper.writeParcelableOrNull(data, name, 0);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 客户端开启通道（设备ID方式）。
             * @param clientUuid 客户端设备ID
             * @param serverUuid 服务端设备ID
             * @param service 服务名
             * @param options 通道参数
             * @param channelListener 通道监听器
             * @return 会话ID
             */
            @Override
            public int openClientChannel(String clientUuid, String serverUuid, ServiceName service, ClientChannelOptions options, ChannelInnerListener2 channelListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    // The client id goes before the server id, and the stub reads them in the same
                    // order into localId and remoteId.
                    data.writeString(clientUuid);
                    data.writeString(serverUuid);
                    ParcelableHelper.writeParcelableOrNull(data, service, 0);
                    ParcelableHelper.writeParcelableOrNull(data, options, 0);
                    data.writeStrongInterface(channelListener);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 客户端开启通道（地址方式）。
             * @param clientId 客户端ID
             * @param remoteLink 远端链接地址
             * @param service 服务名
             * @param options 通道参数
             * @param channelListener 通道监听器
             * @return 会话ID
             */
            @Override
            public int openClientChannelForAddress(String clientId, LinkAddress remoteLink, ServiceName service, ClientChannelOptions options, ChannelInnerListener2 channelListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeString(clientId);
                    // The LinkAddress takes the second slot, where openClientChannel writes a
                    // string; code 4 tells the stub to expect this layout.
                    ParcelableHelper.writeParcelableOrNull(data, remoteLink, 0);
                    ParcelableHelper.writeParcelableOrNull(data, service, 0);
                    ParcelableHelper.writeParcelableOrNull(data, options, 0);
                    data.writeStrongInterface(channelListener);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 更新状态。
             * @param channelId 会话ID
             * @param state 状态值
             */
            @Override
            public void updateState(int channelId, int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    data.writeInt(state);
                    // Even though the method returns nothing, it still waits for the reply, so a
                    // failure on the service side surfaces here as an exception.
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 关闭会话。
             * @param channelId 会话ID
             */
            @Override
            public void closeChannel(int channelId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    // Returns only after the service has finished handling the close.
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 发送数据。
             * @param channelId 会话ID
             * @param bytes 数据字节
             * @param bundle 元数据
             * @param sendResultCallback2 发送结果回调
             * @return 发送结果
             */
            @Override
            public int sendData(int channelId, byte[] bytes, Bundle bundle, SendResultCallback2 sendResultCallback2) throws RemoteException {
                // The values are written as session id, byte array, metadata Bundle and then
                // callback binder; onTransact reads exactly that sequence.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    // writeByteArray writes the length before the bytes, or -1 for null. For
                    // example, a 3-byte array becomes the int 3 followed by the bytes padded to
                    // four.
                    data.writeByteArray(bytes);
                    ParcelableHelper.writeParcelableOrNull(data, bundle, 0);
                    // The callback is sent as a binder so the remote side can call back into this
                    // process. On the receiving side, case 7 converts it with
                    // SendResultCallback2.SendResultCallbackStub.asInterface.
                    data.writeStrongInterface(sendResultCallback2);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 设置会话优先级。
             * @param channelId 会话ID
             * @param priority 优先级
             */
            @Override
            public void setPriority(int channelId, int priority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    data.writeInt(priority);
                    // Same two-int layout as updateState, but sent under code 8.
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 获取连接信息。
             * @param channelId 会话ID
             * @param type 信息类型
             * @return 信息
             */
            @Override
            public Bundle getChannelInfo(int channelId, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    data.writeInt(type);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    // Reads the marker the stub wrote: 0 gives null; otherwise the Bundle is
                    // rebuilt from the reply.
                    return (Bundle) ParcelableHelper.readParcelableOrNull(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 获取会话ID。
             * @return 会话ID
             */
            @Override
            public String getSessionId() throws RemoteException {
                // Nothing but the interface token is sent for this call.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    // Returns null when the service wrote a null session id.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 开启客户端通道（设备ID方式）。
             * @param clientUuid 客户端设备ID
             * @param serverUuid 服务端设备ID
             * @param service 服务名
             * @param options 通道参数
             * @param channelListener 通道监听器
             * @return 会话ID
             */
            @Override
            public int openClientChannelV2(String clientUuid, String serverUuid, ServiceName service, ClientChannelOptionsV2 options, ChannelInnerListener2 channelListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeString(clientUuid);
                    data.writeString(serverUuid);
                    ParcelableHelper.writeParcelableOrNull(data, service, 0);
                    ParcelableHelper.writeParcelableOrNull(data, options, 0);
                    data.writeStrongInterface(channelListener);
                    // Uses code 11 rather than 3, so the stub reads the options with the V2
                    // creator. Sending V2 options under the V1 code would have them parsed by the
                    // wrong creator.
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 开启客户端通道（地址方式）。
             * @param clientUuid 客户端设备ID
             * @param linkAddress 远端链接地址
             * @param service 服务名
             * @param options 通道参数
             * @param channelListener 通道监听器
             * @return 会话ID
             */
            @Override
            public int openClientChannelV2ForAddress(String clientUuid, LinkAddress linkAddress, ServiceName service, ClientChannelOptionsV2 options, ChannelInnerListener2 channelListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeString(clientUuid);
                    ParcelableHelper.writeParcelableOrNull(data, linkAddress, 0);
                    ParcelableHelper.writeParcelableOrNull(data, service, 0);
                    ParcelableHelper.writeParcelableOrNull(data, options, 0);
                    data.writeStrongInterface(channelListener);
                    // Code 12 selects the V2 address layout on the stub side.
                    this.mRemote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 设置会话标签。
             * @param channelId 会话ID
             * @param tagType 标签类型
             * @param tag 标签内容
             */
            @Override
            public void setChannelTag(int channelId, int tagType, String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    data.writeInt(tagType);
                    // The tag is written last, matching the stub's reads of session id, tag type
                    // and then tag.
                    data.writeString(tag);
                    this.mRemote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 绑定服务。
             * @param serviceName 服务名
             * @param timeout 超时时间
             */
            @Override
            public void bindService(ServiceName serviceName, int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    // The ServiceName is written first and the timeout second, the reverse of the
                    // int-then-Parcelable order most calls use; the stub reads them in this same
                    // order.
                    ParcelableHelper.writeParcelableOrNull(data, serviceName, 0);
                    data.writeInt(timeout);
                    this.mRemote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 确认通道。
             * @param channelId 会话ID
             * @param dataId 数据ID
             * @param options 确认参数
             */
            @Override
            public void confirmChannel(int channelId, int dataId, ChannelConfirmOptions options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    data.writeInt(dataId);
                    // The options may be null, in which case the stub receives null.
                    ParcelableHelper.writeParcelableOrNull(data, options, 0);
                    this.mRemote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 更新Channel的参数。
             * @param channelId 会话ID
             * @param tagMetadata 参数内容
             * @return 结果
             */
            @Override
            public int updateChannelOptions(int channelId, Bundle tagMetadata) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    // tagMetadata is sent but not read back, so any changes the service makes to
                    // its own copy do not reach this Bundle.
                    ParcelableHelper.writeParcelableOrNull(data, tagMetadata, 0);
                    this.mRemote.transact(16, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 获取会话状态。
             * @param channelId 会话ID
             * @param metadata 元数据
             * @param statusMetadata 状态元数据，由返回结果填充
             * @return 结果
             */
            @Override
            public int getChannelStatus(int channelId, Bundle metadata, Bundle statusMetadata) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    // Only metadata goes out; the caller's statusMetadata is not written, and the
                    // status comes back in the reply.
                    ParcelableHelper.writeParcelableOrNull(data, metadata, 0);
                    this.mRemote.transact(17, data, reply, 0);
                    reply.readException();
                    // The result int is read before the marker because the stub writes the result
                    // first and the Bundle second. Reversing these reads would treat the result as
                    // the marker.
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        // The reply's Bundle contents are loaded into the caller's object in place
                        // rather than returned. Because the stub always sends one, statusMetadata
                        // needs to be a non-null Bundle.
                        statusMetadata.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 开启服务端通道（V2）。
             * @param serverUuid 服务端设备ID
             * @param service 服务名
             * @param options 服务端通道参数
             * @param channelListener 服务端通道监听器
             * @return 会话ID
             */
            @Override
            public int openServerChannelV2(String serverUuid, ServiceName service, ServerChannelOptionsV2 options, ChannelInnerListener2 channelListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeString(serverUuid);
                    ParcelableHelper.writeParcelableOrNull(data, service, 0);
                    ParcelableHelper.writeParcelableOrNull(data, options, 0);
                    data.writeStrongInterface(channelListener);
                    // Code 18 rather than 1 routes the call to openServerChannelV2, so the V2
                    // creator reads the options.
                    this.mRemote.transact(18, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 发送文件描述符。
             * @param channelId 会话ID
             * @param parcelFileDescriptor 文件描述符
             * @param bundle 元数据
             * @param sendResultCallback2 发送结果回调
             * @return 发送结果
             */
            @Override
            public int sendFileDescriptor(int channelId, ParcelFileDescriptor parcelFileDescriptor, Bundle bundle, SendResultCallback2 sendResultCallback2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    data.writeInt(channelId);
                    // Written with flags 0 like every other argument in the proxies; only the
                    // stub's replies use flag 1.
                    ParcelableHelper.writeParcelableOrNull(data, parcelFileDescriptor, 0);
                    ParcelableHelper.writeParcelableOrNull(data, bundle, 0);
                    // Handles the callback the same way as sendData, so send results can be
                    // delivered back into this process.
                    data.writeStrongInterface(sendResultCallback2);
                    this.mRemote.transact(19, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 调用远程方法。
             * @param methodName 方法名
             * @param params 方法参数
             * @return 方法返回值
             */
            @Override
            public ReturnValueWrapper callRemoteMethod(String methodName, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ContinuityConnectionManager.DESCRIPTOR);
                    // The method name is sent as a plain string, and the stub passes it through to
                    // the implementation unchanged.
                    data.writeString(methodName);
                    ParcelableHelper.writeParcelableOrNull(data, params, 0);
                    this.mRemote.transact(20, data, reply, 0);
                    reply.readException();
                    // A null wrapper from the service arrives as marker 0 and is returned as null.
                    return (ReturnValueWrapper) ParcelableHelper.readParcelableOrNull(reply, ReturnValueWrapper.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Parcelable辅助类。
     */
    public class ParcelableHelper {
        /**
         * Reads the presence marker written by writeParcelable. A non-zero int means a body
         * follows, and the creator builds the object from the parcel's current position; 0 means
         * null and nothing more is consumed. Example: marker 1 followed by a ServiceName body
         * yields a ServiceName, while a lone 0 yields null.
         */
        public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * This raw-Creator overload lets onTransact and the proxies pass any CREATOR and cast the
         * Object result at the call site.
         */
        public static Object readParcelableOrNull(Parcel parcel, Parcelable.Creator creator) {
            return readParcelable(parcel, creator);
        }

        /**
         * Prefixes every value with a one-int marker: 1 followed by the object's own writeToParcel
         * output, or 0 alone for null. The flags are passed to writeToParcel unchanged, so 1 marks
         * a return value and 0 an argument.
         */
        public static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Untyped entry point used throughout this interface; it only forwards to writeParcelable.
         */
        public static void writeParcelableOrNull(Parcel parcel, Parcelable parcelable, int flags) {
            writeParcelable(parcel, parcelable, flags);
        }
    }
}
