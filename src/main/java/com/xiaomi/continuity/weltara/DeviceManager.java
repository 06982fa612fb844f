/*
 * Wraps a bound device service behind asynchronous queries that each return a FutureResult right
 * away. Every query creates a FutureResult and wraps it in a ResultReceiver from
 * createCallbackReceiver, together with a small BundleParser that reads the 'result' entry. It
 * hands that receiver to the service through serviceConnector.call, and the service answers later
 * through the receiver. If the connector reports a failure, reportError fails the same
 * FutureResult. The V2 queries ask, on every call, whether the continuity service allows
 * DEVICE_INFO_V2; if not, they call the v1 method and convert each DeviceInfo. One shared instance
 * comes from getInstance, and releaseConnection unbinds its connector.
 */
package com.xiaomi.continuity.weltara;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.continuity.ContinuityServiceManager;

/** 设备管理对象，负责管理NetBus服务中的设备 */
@Keep
public final class DeviceManager {
  public static final String TAG = "WeltaRaDeviceManager";
  public static final String SERVICE_CLASS_NAME =
      "com.xiaomi.continuity.weltara.service.DeviceService";
  /**
   * Set by getInstance under the class lock; releaseConnection does not clear it, so later
   * getInstance calls return the same object.
   */
  public static DeviceManager instance;
  public final Context appContext;
  /**
   * Owns the binding to the device service; every query goes through its call method, passing one
   * lambda that performs the remote call and one that handles a failure.
   */
  public final ServiceConnector<IDeviceService> serviceConnector;

  //应用包名
  @NonNull public final String packageName;

  /**
   * 设备管理对象构造方法
   *
   * @param context android context
   */
  public DeviceManager(@NonNull Context context) {
    this.appContext = context.getApplicationContext();
    Intent intent = new Intent();
    // The service is bound by explicit component: the package comes from WeltaraConfig and the
    // class name is fixed.
    intent.setClassName(WeltaraConfig.getServicePackage(), SERVICE_CLASS_NAME);
    // The bound binder is turned into an IDeviceService proxy with Stub.asInterface; the last
    // lambda is handed to the connector and does nothing here.
    this.serviceConnector =
        new ServiceConnector<>(
            context,
            intent,
            TAG,
            IDeviceService.Stub::asInterface,
            () -> {
              // Nothing to do.
            });
    // The caller's package name, added to the requests built by the invoke helpers near the end of
    // the class.
    this.packageName = context.getPackageName();
  }

  /**
   * 获取设备管理对象实例单例
   *
   * @param context android context
   * @return 设备管理对象实例单例
   */
  public static synchronized DeviceManager getInstance(@NonNull Context context) {
    // The whole method holds the class lock, so only the first non-null context creates the
    // instance; contexts passed on later calls are ignored.
    Objects.requireNonNull(context);
    if (instance == null) {
      instance = new DeviceManager(context);
    }

    return instance;
  }

  /** 释放设备管理对象，设备管理对象将和NetBus服务断开连接 */
  public void releaseConnection() {
    // Only unbinds the connector; the singleton stays in place, so later queries reuse this object
    // and its connector.
    serviceConnector.unbind();
  }

  /**
   * 获取在线设备列表，本方法为异步接口，通过返回的FutureResult对象设置异步结果回调
   *
   * @return FutureResult<List<DeviceInfo>> 异步结果对应的在线设备列表，成员类型为DeviceInfo
   */
  @NonNull
  public FutureResult<List<DeviceInfo>> getDeviceList2() {
    // Reads the 'result' list from a success bundle; createCallbackReceiver sets the bundle's
    // class loader before parse runs.
    class DeviceListParser implements BundleParser<List<DeviceInfo>> {
      public List<DeviceInfo> parse(Bundle bundle) {
        return bundle.getParcelableArrayList("result");
      }
    }

    FutureResult<List<DeviceInfo>> result = new FutureResult<>();
    ResultReceiver receiver = createCallbackReceiver(result, new DeviceListParser());

    // The first lambda sends the request with the receiver; the second turns a connector failure
    // into error code -1 on the same FutureResult.
    serviceConnector.call(service -> service.getDeviceList(receiver),
                       error -> reportError(error, result));

    return result;
  }
  @NonNull
  public FutureResult<List<DeviceInfoV2>> getDeviceListV2() {
    FutureResult<List<DeviceInfoV2>> result = new FutureResult<>();
    // Checked on every call rather than cached, so the branch follows what the continuity service
    // allows at that moment.
    if (supportsDeviceInfoV2()) {
      class DeviceInfoV2Parser implements BundleParser<List<DeviceInfoV2>> {
        @Override
        public List<DeviceInfoV2> parse(Bundle bundle) {
          return bundle.getParcelableArrayList("result");
        }
      }

      ResultReceiver receiver = createCallbackReceiver(result, new DeviceInfoV2Parser());
      // With V2 support, the service's reply already holds DeviceInfoV2 parcelables under
      // 'result'.
      serviceConnector.call(service -> service.stopDiscovery(receiver),
                         error -> reportError(error, result));
    } else {
      // The service only returns DeviceInfo, so convert it
      class DeviceInfoV2ListParser implements BundleParser<List<DeviceInfoV2>> {
        @Override
        public List<DeviceInfoV2> parse(Bundle bundle) {
          List<DeviceInfo> v1Info = bundle.getParcelableArrayList("result");
          // In the fallback a null list stays null; otherwise each v1 entry is wrapped in a
          // DeviceInfoV2, in the same order.
          return toDeviceInfoV2List(v1Info);
        }
      }

      ResultReceiver receiver = createCallbackReceiver(result, new DeviceInfoV2ListParser());
      serviceConnector.call(service -> service.getDeviceList(receiver),
                         error -> reportError(error, result));
    }
    return result;
  }

  /**
   * 根据设备服务ID获取单个设备信息， 本方法为异步接口，通过返回的FutureResult对象设置异步结果回调
   *
   * @param serviceId 设备服务ID
   * @return FutureResult<DeviceInfo> 异步结果对应的设备信息
   */
  @NonNull
  public FutureResult<DeviceInfo> getDeviceInfo(@NonNull String serviceId) {
    // Fails fast on the caller's thread, before any receiver or remote call is created.
    Objects.requireNonNull(serviceId);

    class DeviceInfoParser implements BundleParser<DeviceInfo> {
      public DeviceInfo parse(Bundle bundle) {
        return bundle.getParcelable("result");
      }
    }

    FutureResult<DeviceInfo> result = new FutureResult<>();
    ResultReceiver receiver = createCallbackReceiver(result, new DeviceInfoParser());

    serviceConnector.call(service -> service.getDevice(serviceId, receiver),
                       error -> reportError(error, result));

    return result;
  }

  /**
   * 获取指定的设备信息。
   * 本方法为异步接口，通过返回的FutureResult对象设置异步结果回调，接口说明参考{@link #getDeviceInfo(String)}。
   * 服务不支持DeviceInfoV2时，由{@link #getDeviceInfo(String)}对应的DeviceInfo转换得到。
   *
   * @param serviceId 设备服务ID
   * @return FutureResult<DeviceInfoV2> 异步结果对应的设备信息
   */
  @NonNull
  public FutureResult<DeviceInfoV2> getDeviceInfoV2(@NonNull String serviceId) {
    Objects.requireNonNull(serviceId);
    FutureResult<DeviceInfoV2> result = new FutureResult<>();
    // Same V2/v1 split as the list query; here the fallback converts a single DeviceInfo.
    if (supportsDeviceInfoV2()) {
      class DeviceInfoV2Parser implements BundleParser<DeviceInfoV2> {
        @Override
        public DeviceInfoV2 parse(Bundle bundle) {
          return bundle.getParcelable("result");
        }
      }

      ResultReceiver receiver = createCallbackReceiver(result, new DeviceInfoV2Parser());
      serviceConnector.call(service -> service.unbindDevice(serviceId, receiver),
                         error -> reportError(error, result));
    } else {
      class DeviceInfoV2Parser implements BundleParser<DeviceInfoV2> {
        @Override
        public DeviceInfoV2 parse(Bundle bundle) {
          DeviceInfo v1Info = bundle.getParcelable("result");
          // A null v1 result becomes a null DeviceInfoV2 result rather than an error.
          return toDeviceInfoV2(v1Info);
        }
      }

      ResultReceiver receiver = createCallbackReceiver(result, new DeviceInfoV2Parser());
      serviceConnector.call(service -> service.getDevice(serviceId, receiver),
                         error -> reportError(error, result));
    }
    return result;
  }

  /**
   * 根据设备服务ID以及链接地址类型获取单个链接地址， 本方法为异步接口，通过返回的FutureResult对象设置异步结果回调
   *
   * @param serviceId 设备服务ID
   * @param linkAddressType 链接地址类型
   * @return FutureResult<LinkAddress> 异步结果对应的链接地址
   */
  @NonNull
  public FutureResult<LinkAddress> getLinkAddress(
      @NonNull String serviceId, int linkAddressType) {
    Objects.requireNonNull(serviceId);

    class LinkAddressParser implements BundleParser<LinkAddress> {
      public LinkAddress parse(Bundle bundle) {
        return bundle.getParcelable("result");
      }
    }

    FutureResult<LinkAddress> result = new FutureResult<>();
    ResultReceiver receiver = createCallbackReceiver(result, new LinkAddressParser());
    // invokeGetLinkAddress adds this app's package name to the request.
    serviceConnector.call(
        service -> invokeGetLinkAddress(serviceId, linkAddressType, receiver, service),
        error -> reportError(error, result));

    return result;
  }

  /**
   * 根据设备服务ID获取多个链接地址， 本方法为异步接口，通过返回的FutureResult对象设置异步结果回调
   *
   * @param serviceId 设备服务ID
   * @return FutureResult<List<LinkAddress>> 异步结果对应的链接地址列表
   * <p>
   * 如果服务侧不支持该特性，则返回错误码1400001。
   *
   */
  @NonNull
  public FutureResult<List<LinkAddress>> getLinkAddressList(@NonNull String serviceId) {
    Objects.requireNonNull(serviceId);
    FutureResult<List<LinkAddress>> result = new FutureResult<>();
    // Without the GET_LINK_ADDRESS_LIST feature, the result fails at once with 1400001 and no
    // remote call is made.
    if (!ContinuityServiceManager.getInstance(appContext).isAllowed(
        "device.GET_LINK_ADDRESS_LIST")) {
      result.setError(1400001, "api not support");
      return result;
    }

    class LinkAddressListParser implements BundleParser<List<LinkAddress>> {
     public List<LinkAddress> parse(Bundle bundle) {
        return bundle.getParcelableArrayList("result");
      }
    }

    ResultReceiver receiver = createCallbackReceiver(result, new LinkAddressListParser());
    serviceConnector.call(service -> invokeGetLinkAddressList(serviceId, receiver, service),
                       error -> reportError(error, result));

    return result;
  }

  /**
   * 获取满足filter条件的在线设备列表，本方法为异步接口，通过返回的FutureResult对象设置异步结果回调
   *
   * @param serviceId 设备服务ID
   *
   * @param deviceFilter 设备过滤条件 DeviceFilter
   * @return FutureResult<List<DeviceInfo>> 异步结果对应的在线设备列表，成员类型为DeviceInfo
   */
  @NonNull
  public FutureResult<List<DeviceInfo>> getDeviceList(
    @NonNull String serviceId, @Nullable DeviceFilter deviceFilter) {
    // The log runs before the null check, so a null serviceId is still logged as 'null' before the
    // exception is thrown.
    Log.d(TAG, "getDeviceList() serviceId:" + serviceId + ", deviceFilter:" + deviceFilter);
    Objects.requireNonNull(serviceId);
    class DeviceListParser implements BundleParser<List<DeviceInfo>> {
      public List<DeviceInfo> parse(Bundle bundle) {
        return bundle.getParcelableArrayList("result");
      }
    }

    FutureResult<List<DeviceInfo>> result = new FutureResult<>();
    ResultReceiver receiver = createCallbackReceiver(result, new DeviceListParser());
    // A null deviceFilter is passed through to the service unchanged.
    serviceConnector.call(
      service -> service.queryDevices(serviceId, deviceFilter, receiver),
      error -> reportError(error, result));

    return result;
  }
  @NonNull
  public FutureResult<List<DeviceInfoV2>> getDeviceListV2(
      @NonNull String serviceId, @Nullable DeviceFilter deviceFilter) {
    Log.d(TAG, "getDeviceListV2() serviceId:" + serviceId + ", deviceFilter:" + deviceFilter);
    Objects.requireNonNull(serviceId);
    FutureResult<List<DeviceInfoV2>> result = new FutureResult<>();
    if (supportsDeviceInfoV2()) {
      class DeviceInfoV2Parser implements BundleParser<List<DeviceInfoV2>> {
        @Override
        public List<DeviceInfoV2> parse(Bundle bundle) {
          return bundle.getParcelableArrayList("result");
        }
      }

      ResultReceiver receiver = createCallbackReceiver(result, new DeviceInfoV2Parser());
      // Services that support V2 receive the filter through invokeGetDeviceListV2.
      serviceConnector.call(service -> invokeGetDeviceListV2(serviceId, deviceFilter, receiver, service),
                         error -> reportError(error, result));
    } else {
      class DeviceInfoV2ListParser implements BundleParser<List<DeviceInfoV2>> {
        @Override
        public List<DeviceInfoV2> parse(Bundle bundle) {
          List<DeviceInfo> v1Info = bundle.getParcelableArrayList("result");
          return toDeviceInfoV2List(v1Info);
        }
      }

      ResultReceiver receiver = createCallbackReceiver(result, new DeviceInfoV2ListParser());
      serviceConnector.call(service -> service.queryDevices(serviceId, deviceFilter, receiver),
                         error -> reportError(error, result));
    }
    return result;
  }

  /**
   * 查询设备的位置信息
   *
   * @param deviceId 设备id
   * @param distanceType 设备距离的测量类型
   */
  public FutureResult<DevicePositionInfo> getDevicePosition(
    @NonNull String deviceId, int distanceType) {

    class DevicePositionInfoParser implements BundleParser<DevicePositionInfo> {
      public DevicePositionInfo parse(Bundle bundle) {
        return bundle.getParcelable("result");
      }
    }

    FutureResult<DevicePositionInfo> result = new FutureResult<>();
    ResultReceiver receiver =
      createCallbackReceiver(result, new DevicePositionInfoParser());

    // Only services that allow DEVICE_POSITION_INFO get the request; otherwise the result fails
    // with -1 and 'not support'.
    if (supportsDevicePosition()) {
      serviceConnector.call(service -> service.updateDevice(deviceId, distanceType, receiver),
                         error -> reportError(error, result));
    } else {
      // The error is set inside a task given to the connector's submit, not directly on this
      // thread.
      serviceConnector.submit(service -> result.setError(-1, "not support"));
    }
    return result;
  }

  /**
   * 查询设备的QoS信息
   *
   * @param deviceId 设备id
   * @param qosInfo QoS参数
   * @return FutureResult<DeviceQosInfo>
   */
  @NonNull
  public FutureResult<DeviceQosInfo> getDeviceQos(@NonNull String deviceId,
                                                  int qosInfo) {
    Objects.requireNonNull(deviceId);
    class DeviceQosParser implements BundleParser<DeviceQosInfo> {
      public DeviceQosInfo parse(Bundle bundle) {
        return bundle.getParcelable("result");
      }
    }

    FutureResult<DeviceQosInfo> result = new FutureResult<>();
    ResultReceiver receiver = createCallbackReceiver(result, new DeviceQosParser());
    // invokeSetQos forwards the deviceId, the qosInfo int and the package name in one call.
    serviceConnector.call(service -> invokeSetQos(deviceId, qosInfo, receiver, service),
                       error -> reportError(error, result));
    return result;
  }

  /**
   * 获取本设备信息， 本方法为异步接口，通过返回的FutureResult对象设置异步结果回调
   *
   * @return FutureResult<DeviceInfo> 异步结果对应的本设备信息
   */
  @NonNull
  public FutureResult<DeviceInfo> getLocalDevice() {
    class LocalDeviceInfoParser implements BundleParser<DeviceInfo> {
      @Override
      public DeviceInfo parse(Bundle bundle) {
        return bundle.getParcelable("result");
      }
    }

    FutureResult<DeviceInfo> result = new FutureResult<>();
    // A success bundle carries the local device's DeviceInfo under 'result'.
    ResultReceiver receiver = createCallbackReceiver(result, new LocalDeviceInfoParser());

    serviceConnector.call(service -> service.startDiscovery(receiver),
                       error -> reportError(error, result));
    return result;
  }

  /**
   * 获取本设备信息
   *
   * @return 本设备信息, 如果服务侧实现了此能力，则直接调用，如果没有，则由{@link
   *         com.xiaomi.continuity.weltara.DeviceInfo}转换得到
   */
  @NonNull
  public FutureResult<DeviceInfoV2> getLocalDeviceV2() {
    FutureResult<DeviceInfoV2> result = new FutureResult<>();
    // Same split as getDeviceInfoV2: the fallback converts a single DeviceInfo and keeps null as
    // null.
    if (supportsDeviceInfoV2()) {
      class LocalDeviceInfoV2Parser implements BundleParser<DeviceInfoV2> {
        @Override
        public DeviceInfoV2 parse(Bundle bundle) {
          return bundle.getParcelable("result");
        }
      }

      ResultReceiver receiver = createCallbackReceiver(result, new LocalDeviceInfoV2Parser());
      serviceConnector.call(service -> service.getLocalDevice(receiver),
                         error -> reportError(error, result));
    } else {
      class LocalDeviceInfoV2Parser implements BundleParser<DeviceInfoV2> {
        @Override
        public DeviceInfoV2 parse(Bundle bundle) {
          DeviceInfo v1Info = bundle.getParcelable("result");
          return toDeviceInfoV2(v1Info);
        }
      }

      ResultReceiver receiver = createCallbackReceiver(result, new LocalDeviceInfoV2Parser());
      serviceConnector.call(service -> service.startDiscovery(receiver),
                         error -> reportError(error, result));
    }
    return result;
  }

  /**
   * 根据索引获取链接地址
   * @param index 索引
   * @return 异步结果对应的链接地址
   */
  public FutureResult<LinkAddress> getLinkAddressByIndex(int index) {
    FutureResult<LinkAddress> serviceIds = new FutureResult<>();
    ResultReceiver receiver = createCallbackReceiver(serviceIds,
      new BundleParser<LinkAddress>() {
        @Override
        public LinkAddress parse(Bundle bundle) {
          return bundle.getParcelable("result");
        }
      });

    // The index is passed on unchanged with the package name; this side does no range check.
    serviceConnector.call(service -> invokeGetLinkAddressByIndex(index, receiver, service),
                       error -> reportError(error, serviceIds));

    return serviceIds;
  }

  /**
   * 获取本地标识serviceId下，对应的所有设备的同类型服务id
   *
   * @param serviceId 本机的服务标识
   * @return 服务id列表
   */
  @NonNull
  public FutureResult<List<String>> getServiceIds(@NonNull String serviceId) {
    Objects.requireNonNull(serviceId);

    class ServiceIdListParser implements BundleParser<List<String>> {
      public List<String> parse(Bundle bundle) {
        // Read with getStringArrayList because the ids are plain strings, not parcelables.
        return bundle.getStringArrayList("result");
      }
    }

    FutureResult<List<String>> serviceIds = new FutureResult<>();
    ResultReceiver receiver = createCallbackReceiver(serviceIds, new ServiceIdListParser());

    serviceConnector.call(service -> service.removeDevice(serviceId, receiver),
                       error -> reportError(error, serviceIds));

    return serviceIds;
  }

  public final boolean supportsDeviceInfoV2() {
    // The feature string is looked up through ContinuityServiceManager for the application context
    // on each call.
    return ContinuityServiceManager.getInstance(appContext).isAllowed(
        "device.DEVICE_INFO_V2");
  }

  public final boolean supportsDevicePosition() {
    return ContinuityServiceManager.getInstance(appContext)
        .isAllowed("device.DEVICE_POSITION_INFO");
  }

  /**
   * Null in gives null out; otherwise the DeviceInfoV2 constructor that takes a DeviceInfo builds
   * the V2 form.
   */
  public final DeviceInfoV2 toDeviceInfoV2(DeviceInfo info) {
    if (info != null) {
      return new DeviceInfoV2(info);
    }

    return null;
  }

  public final List<DeviceInfoV2> toDeviceInfoV2List(List<DeviceInfo> v1InfoList) {
    if (v1InfoList != null) {
      // Presized to the input size; for example, a two-item v1 list gives a two-item V2 list in
      // the same order.
      List<DeviceInfoV2> v2InfoList = new ArrayList<>(v1InfoList.size());
      for (DeviceInfo v1Info : v1InfoList) {
        v2InfoList.add(new DeviceInfoV2(v1Info));
      }
      return v2InfoList;
    }
    return null;
  }

  private void invokeGetLinkAddress(
      String serviceId, int linkAddressType, ResultReceiver receiver, IDeviceService service)
      throws RemoteException {
    // The link address type and the package name go with the serviceId in a single service call.
    service.setDeviceState(serviceId, linkAddressType, packageName, receiver);
  }

  private void invokeGetLinkAddressList(String serviceId, ResultReceiver receiver,
                                        IDeviceService service) throws RemoteException {
    service.bindDevice(serviceId, packageName, receiver);
  }

  private void invokeGetDeviceListV2(String serviceId, @Nullable DeviceFilter deviceFilter,
                                     ResultReceiver receiver, IDeviceService service)
      throws RemoteException {
    service.registerFilter(serviceId, deviceFilter, receiver);
  }

  private void invokeSetQos(String serviceId,
                            int qosInfo,
                            ResultReceiver receiver,
                            IDeviceService service) throws RemoteException {
    service.sendMessage(serviceId, qosInfo, packageName, receiver);
  }

  private void invokeGetLinkAddressByIndex(int index,
                                           ResultReceiver receiver,
                                           IDeviceService service) throws RemoteException {
    service.setDeviceName(index, packageName, receiver);
  }

  /**
   * Turns a success bundle into the typed value; each query supplies its own parser that reads the
   * 'result' key.
   */
  public interface BundleParser<T> {
    T parse(Bundle bundle);
  }

  /**
   * Logs the exception, then fails the result with code -1 and the exception's message, which may
   * be null.
   */
  public static <T> void reportError(Exception e, FutureResult<T> result) {
    Log.e(TAG, e.getMessage(), e);
    result.setError(-1, e.getMessage());
  }

  public static <T> ResultReceiver createCallbackReceiver(FutureResult<T> futureResult,
                                                           BundleParser<T> parser) {
    // Frame 0 is this method and frame 1 is its caller; for example, when getDeviceInfo calls it,
    // every response is logged under 'getDeviceInfo'.
    Throwable throwable = new Throwable();
    // name of the public API method that requested this receiver, used for logging
    String callerName = throwable.getStackTrace()[1].getMethodName();
    // With a null Handler, onReceiveResult runs on whatever thread delivers the result instead of
    // being posted to a looper.
    return new ResultReceiver(null) {
      @Override
      public void onReceiveResult(int result, Bundle bundle) {
        // Lets the bundle unmarshal this library's Parcelable types with this class's class
        // loader.
        bundle.setClassLoader(getClass().getClassLoader());
        // Code 0 means success and carries no message; any other code takes its text from the
        // bundle's 'message' string.
        String message =
            result == 0 ? "" : bundle.getString(
                                                                 "message");
        Log.d(TAG, "%s result code:%s,message:%s", callerName, result, message);
        // Each response calls exactly one of setResult or setError, and whatever the parser
        // returns, null included, becomes the result.
        if (result == 0) {
          futureResult.setResult(parser.parse(bundle));
        } else {
          futureResult.setError(result, message);
        }
      }
    };
  }
}
