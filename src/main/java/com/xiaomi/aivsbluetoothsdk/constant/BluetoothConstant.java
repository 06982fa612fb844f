/*
 * Holds the fixed values that the Bluetooth layer shares: transport modes, GATT service and
 * characteristic UUIDs, SPP UUIDs, timeouts, service-role codes, package names, broadcast action
 * strings and small numeric state codes. Nothing here changes at runtime, and every member is
 * static, so the class is only read. UUID_SPP_MIUI is the one derived value: it is built by
 * concatenating "0000", the hex text of SERVICE_UUID and a fixed suffix. UUID.fromString throws
 * IllegalArgumentException if that text is malformed, and that would make loading this class fail.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.util.UUID;

public class BluetoothConstant {

    /**
     * 默认的模块传输模式
     */
    public static final int BT_TRANSPORT_AUTO = 0;

    /**
     * Int for the transport parameter indicating that this device uses BR/EDR transport.
     */
    public static final int BT_TRANSPORT_BR_EDR = 1;

    /**
     * ble module
     * Int for the transport parameter indicating that this device uses Bluetooth LE transport.
     */
    public static final int BT_TRANSPORT_LE = 2;

    public static final String XM_BLUETOOTH = "xm_bluetooth";
    /**
     * 如果是设备独有的命令, 命令名使用该关键字
     */
    public static final String COMMAND_NAME_RAW_DATA = "sendDataToDevice";

    /*=======================================configure table params begin==================================*/
    /**
     * 超时
     */
    public static final int CONNECT_TIMEOUT = 60000;

    /**
     * 认证版本
     */
    public static final int VERSION_AUTH = 1;

    /**
     * 是否发送加密认证协议
     */
    public static final boolean IS_AUTH_WITH_COMMAND_DEFAULT = false;

    /**
     * 是否使用加密认证协议
     */
    public static final boolean USE_AUTHENTICATION_ALGORITHM = true;

    /**
     * 低功耗适配 true:打开
     */
    public static final boolean USE_LOW_ENERGY_MiMOBILE_ACCESSORY = true;

    /**
     * 是否解析流数据
     */
    public static final boolean NEED_DECODE_STREAM = true;

    /**
     * ST认证角色-小爱
     */
    public static final int SERVICE_ROLE_XIAOAI = 0;
    /**
     * ST认证角色-MIUI后台
     */
    public static final int SERVICE_ROLE_MIUI = 1;
    /**
     * ST认证角色-小米穿戴后台
     */
    public static final int SERVICE_ROLE_WEARABLE = 2;
    /**
     * ST认证角色-妙享后台
     */
    public static final int SERVICE_ROLE_MIAOXIANG = 3;

    /**
     * ST认证角色-小米耳机
     */
    public static final int SERVICE_ROLE_EARPHONE_APP = 4;

    /**
     * ST认证角色-查找设备
     */
    public static final int SERVICE_ROLE_FIND_DEVICE_APP = 5;

    /**
     * ST认证角色-允许所有设备
     */
    public static final int SERVICE_ROLE_ALL_DEVICE = 7;
    /**
     * ST硬件服务从机UUID
     */
    public static final UUID UUID_SERVICE =
            UUID.fromString("0000AF00-0000-1000-8000-00805F9B34FB");
    /**
     * 发-MiWear->硬件
     */
    public static final UUID UUID_WRITE =
            UUID.fromString("0000AF05-0000-1000-8000-00805F9B34FB");
    /**
     * 收-硬件->MiWear
     */
    public static final UUID UUID_NOTIFICATION =
            UUID.fromString("0000AF06-0000-1000-8000-00805F9B34FB");
    /**
     * 发-MiWear->安贝
     */
    public static final UUID UUID_WRITE_ANBEI =
            UUID.fromString("0000AF07-0000-1000-8000-00805F9B34FB");
    /**
     * 接-安贝->MiWear
     */
    public static final UUID UUID_NOTIFICATION_ANBEI =
            UUID.fromString("0000AF08-0000-1000-8000-00805F9B34FB");

    /**
     * 解释同上,作普通蓝牙(非低功耗蓝牙)的使用: 可选
     */
    public static final UUID UUID_HFP =
            UUID.fromString("0000111e-0000-1000-8000-00805F9B34FB");
    /**
     * UUID.fromString accepts upper- or lower-case hex, and UUID.equals compares the parsed bits,
     * so the mixed case across these UUIDs does not affect matching. Compare UUIDs with equals,
     * not with their string forms.
     */
    public static final UUID UUID_A2DP =
            UUID.fromString("0000110b-0000-1000-8000-00805F9B34FB");
    /**
     * 默认SPP Server UUID
     */
    public static final UUID UUID_SPP =
            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * 小爱另一个的SPP UUID
     */
    public static final UUID UUID_SPP_XIAOAI =
            UUID.fromString("00001101-0000-1000-8000-008584d01810");
    /**
     * 用于拼接SPP UUID的16位服务ID
     */
    public static final int SERVICE_UUID = 0xFD2D;
    /**
     * 小米前装服务器使用的SPP UUID
     */
    public static final UUID UUID_SPP_MIUI =
            UUID.fromString("0000" + CHexConver.intToHexString(SERVICE_UUID) + "-0000-1000-8000-00805f9b34fb");
    /**
     * Like the other UUIDs, this is parsed once when the class loads and shared by all readers. A
     * UUID is immutable, so exposing the field directly is enough.
     */
    public static final UUID UUID_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 发送数据命令超时
     */
    public static final int DEFAULT_SEND_CMD_TIMEOUT = 2000;

    /**
     * 默认扫描超时
     */
    public static final int DEFAULT_SCAN_TIMEOUT = 12000;

    /**
     * BLE高频扫描间隔
     */
    public static final int BLE_SCAN_REFRESH_TIMEOUT = 3 * 1000;

    /**
     * BLE低频扫描间隔
     */
    public static final int BLE_LOW_POWER_SCAN_REFRESH_TIMEOUT = 11 * 1000;

    /**
     * BLE 绑定连接方式
     */
    public static final boolean BLE_BOUND_WAY = true;

    /**
     * 小米耳机测试包名
     */
    public static final String PKG_EARPHONE_APP = "com.mi.earphone";

    public static final String PKG_MIAOXIANG = "com.milink.service";

    public static final String PKG_MIUI = "com.xiaomi.bluetooth";

    public static final String PKG_WEARABLE = "com.xiaomi.wearable";

    public static final String PKG_XIAOAI = "com.miui.voiceassist";

    public static final String PKG_XIAOAI_LITE = "com.xiaomi.xiaoailite";

    public static final String PKG_XIAOMI_CASE = "com.jieli.xiaomicase";

    /**
     * Because this is initialised with new String rather than a literal, it is not a compile-time
     * constant. Other classes read it at runtime, and it is a distinct object from the interned
     * literal. Compare package names with equals; == against "com.xiaomi.finddevice" would be
     * false.
     */
    public static final String PKG_FIND_DEVICE_APP = new String("com.xiaomi.finddevice");
    /**
     * A2DP active device changed.
     */
    public static final String A2DP_ACTION_ACTIVE_DEVICE_CHANGED = "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED";

    /**
     * HFP device active changed.
     */
    public static final String HFP_ACTION_ACTIVE_DEVICE_CHANGED = "android.bluetooth.hfp.profile.action.ACTIVE_DEVICE_CHANGED";
    /**
     * This is a key name, not a reason value. It sits next to the two action strings above, and
     * its value has the same dotted Android form.
     */
    public static final String BOND_NONE_REASON = "android.bluetooth.device.extra.REASON";
    /*=======================================configure table params end==================================*/
    public static final boolean IS_DEBUG_MODE = false;

    /**
     * 固定参数长度
     */
    public static final int FIXED_PARAM_LEN = 5;
    /**
     * 加载厂商组件(F0)--固定参数长度
     */
    public static final int FIXED_VENDOR_F0_LEN = 6;
    /**
     * 加载厂商组件(F1)--固定参数长度
     */
    public static final int FIXED_VENDOR_F1_LEN = 10;


    /**
     * These codes reuse the numbers 0..2 that the BT_TRANSPORT values also use, so a raw int alone
     * cannot tell the two sets apart. Keep each value with its own set.
     */
    public static final int EDR_PROTOCOL_NULL = 0x00;       /*不确定协议（默认）*/
    public static final int EDR_PROTOCOL_HFP = 0x01;        /*手机当HFP协议主机*/
    public static final int EDR_PROTOCOL_A2DP = 0x02;       /*手机当A2DP协议主机*/


    /**
     * The connection states are not contiguous: 3 is unused, and CONNECTION_OK is 4. Code that
     * indexes arrays by state or checks ranges must not assume the values run 0..4.
     */
    public static final int CONNECTION_DISCONNECT = 0;     /*未连接*/
    public static final int CONNECTION_CONNECTING = 1;      /*正在连接*/
    public static final int CONNECTION_CONNECTED = 2;       /*已连接，但没有拿到设备的MAC地址*/
    public static final int CONNECTION_OK = 4;              /*已获取到设备的MAC地址（拿到设备的MAC地址，说明达到AVS和APP连接状态）*/
    public static final int CONNECTION_FAILED = 5;          /*连接失败*/


    /*============================testBed value
     * ===========================================*/
    public static final int SCAN_TYPE_BLE = 0;
    /**
     * The scan-type values 0..2 also overlap other sets here, such as the EDR protocol and USB
     * dongle codes.
     */
    public static final int SCAN_TYPE_CLASSIC = 1;
    public static final int SCAN_TYPE_STOP = 2;
    /*==========================================================================================*/
    //广播报文蓝牙状态
    public static final int DISTANCE_DISCONNECT = 0x08;
    /**
     * In decimal these three status codes are 8, 22 and 19. Per the inline notes, the local code
     * is sent down and the remote code is reported up.
     */
    public static final int LOCAL_DISCONNECT = 0x16; //(下发)
    public static final int REMOTE_DISCONNECT = 0x13;//(上报)


    /*====================================USB Dongle==========================================*/
    public static final int CONNECTION_USB_DONGLE_PLUG_IN = 0;     /*插入新device*/
    /**
     * The dongle connection values run 0..3 without gaps. UNKNOWN (3) marks the state in which
     * scanning is not on.
     */
    public static final int CONNECTION_USB_DONGLE_CONNECTION_OK = 1;/*和设备连接成功*/
    public static final int CONNECTION_USB_DONGLE_PLUG_OUT = 2;     /*拔出新device*/
    public static final int CONNECTION_USB_DONGLE_UNKNOWN = 3;     /*未开启扫描不做处理*/
    public static final int USB_DONGLE_TARGET_DONGLE = 0;          /*单dongle模式*/
    public static final int USB_DONGLE_TARGET_EARBUD = 1;          /*双dongle 耳机模式*/
    /**
     * This shares the value 0 with USB_DONGLE_TARGET_DONGLE and CONNECTION_USB_DONGLE_PLUG_IN.
     * Those are different fields, so only the context says which meaning applies.
     */
    public static final int USB_DONGLE_TARGET_DOWNSTREAM_ENABLE = 0;

    /**
     * 0x85 is 133 in decimal, the number in the name. Compare it against int GATT status values.
     */
    public static final int GATT_STATUS_133 = 0x85;
    /*====================================USB Dongle==========================================*/

    public static class ROM {

        /**
         * The version number of the miui
         */
        public static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";

    }
}
