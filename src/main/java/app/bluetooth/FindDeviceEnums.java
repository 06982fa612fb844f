/*
 * Maps find-device component and command names to integer codes and back. Unknown names and codes
 * get a fixed fallback instead of an exception, but a null name still throws.
 */
package app.bluetooth;

import app.proxy.Logger;

public class FindDeviceEnums {

    public static enum ComponentType {
        /* 所有设备 */
        ALLDEVICES(0),
        /* 左耳 */
        LEFT(1),
        /* 右耳 */
        RIGHT(2),
        /* 左右耳 */
        LEFT_RIGHT(3),
        /* 耳机盒 */
        BOX(4);
        public final int code;

        ComponentType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns a fresh array on each call, in declaration order, so callers may change it.
         */
        public static ComponentType[] all() {
            return new ComponentType[]{
                    ALLDEVICES, LEFT, RIGHT, LEFT_RIGHT, BOX
            };
        }

        /**
         * Names must match exactly, including case; unknown names map to ALLDEVICES (0).
         */
        public static int codeOf(String componentName) {
            try {
                return valueOf(componentName).getCode();
            } catch (IllegalArgumentException e) {
                return ALLDEVICES.getCode();
            }
        }
    }

    public static enum CommandType {
        BIND(1),
        UNBIND(2),
        OFFLINE_ENABLE(3),
        OFFLINE_DISABLE(4),
        PRECISE_FIND(5),
        NOISE(6),
        /**
         * Integer.MIN_VALUE keeps this code apart from every other command code, since all of them
         * are positive.
         */
        NOISE_FAILED(Integer.MIN_VALUE),
        STOP_NOISE(7),
        STOP_PRECISE_FIND(8),
        GET_ACCESSORY_INFO(9),
        GET_ACCESSORY_ONLINE_INFO(10),
        NOISE_REPORT(11),
        BLE_AUTH_NONCE(12),
        BLE_AUTH_VERIFY(13),
        /**
         * Codes resume at 32 after 13, so 14 to 31 have no name.
         */
        LOST(32),
        WIPE(33),
        LOCATION(34),
        UNLOCK(35),
        FCM_PING(36),
        GET_NEAR_INFO(37),
        LOCK(38),
        SNAPSHOT(39),
        DEACTIVATE(40),
        GET_BASIC_INFO(41),
        CANCEL_WIPE(42);

        public final int code;

        CommandType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static CommandType[] all() {
            return new CommandType[]{
                    BIND, UNBIND, OFFLINE_ENABLE, OFFLINE_DISABLE, PRECISE_FIND, NOISE, NOISE_FAILED, STOP_NOISE, STOP_PRECISE_FIND, GET_ACCESSORY_INFO, GET_ACCESSORY_ONLINE_INFO, NOISE_REPORT, BLE_AUTH_NONCE, BLE_AUTH_VERIFY, LOST, WIPE, LOCATION, UNLOCK, FCM_PING, GET_NEAR_INFO, LOCK, SNAPSHOT, DEACTIVATE, GET_BASIC_INFO, CANCEL_WIPE
            };
        }

        public static int codeOf(String commandName) {
            try {
                // Upper-cases the name with the default locale before the lookup, so "bind" gives
                // 1; unknown names are logged and return -1.
                return valueOf(commandName.toUpperCase()).getCode();
            } catch (IllegalArgumentException e) {
                Logger.log("handleMessage", "commandName is not exist");
                return -1;
            }
        }

        /**
         * A linear search over values(); a code with no match, for example 20, returns "NOISE"
         * instead of failing.
         */
        public static String nameOf(int code) {
            for (CommandType type : values()) {
                if (type.getCode() == code) {
                    return type.name();
                }
            }
            return NOISE.name();
        }
    }
}
