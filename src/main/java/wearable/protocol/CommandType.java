/*
 * Command identifiers with one byte code each, running from 0x01 to 0x13. Lists of commands travel
 * as byte arrays. encodeSorted and getAllCodes build these arrays in ascending code order, and
 * fromCodes turns a received array back into constants.
 */
package wearable.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 指令类型
 */
public enum CommandType {
    BIND((byte) 0x01), // 绑定
    UNBIND((byte) 0x02), // 解绑
    OFFLINE_ENABLE((byte) 0x03), // 启用离线
    OFFLINE_DISABLE((byte) 0x04), // 关闭离线
    RSSI_PRECISE_FIND_ENBALE((byte) 0x05), // 开启rssi精确寻找
    NOISE((byte) 0x06), // 噪声
    STOP_NOISE((byte) 0x07), // 终止噪声
    RSSI_PRECISE_FIND_DISBALE((byte) 0x08), // 关闭rssi精确寻找
    GET_BIND_INFO((byte) 0x09), // 获取绑定信息
    GET_DEVICE_INFO((byte) 0x0A), // 获取设备信息
    STOP_NOISE_EVENT((byte) 0x0B), // 终止噪声事件
    CHANNEL_GET_NONCE((byte) 0x0C), // 请求 nonce
    CHANNEL_VERIFY_SIGN((byte) 0x0D), // 验证签名
    MI_BEACON_ENABLE((byte) 0x0E), // 启用 beacon
    // 启用UWB精确寻找
    UWB_PRECISE_FIND_ENABLE((byte) 0x0F),
    UWB_PRECISE_FIND_DISABLE((byte) 0x10),
    LOG_COLLECTION((byte) 0x11), // 采集日志
    SEPARATE_NOTIFY((byte) 0x12), // 分离通知
    
    WATCH_SEEKER_GET_OFFLINE_ROOT_KEY((byte) 0x13); // 获取离在线寻找根密钥

    public byte code;

    CommandType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * The array is sized from values() and filled from valuesSorted(), so its order follows the
     * codes rather than the declaration order. With the current constants it holds 0x01 through
     * 0x13.
     */
    public static byte[] getAllCodes() {
        byte[] codes = new byte[CommandType.values().length];
        List<CommandType> sorted = valuesSorted();
        for (int i = 0; i < sorted.size(); i++) {
            codes[i] = sorted.get(i).getCode();
        }
        return codes;
    }

    public static CommandType fromCode(byte code) {
        for (CommandType commandType : CommandType.values()) {
            if (commandType.getCode() == code) {
                return commandType;
            }
        }
        return null;
    }

    /**
     * 编码按命令类型的序号从小到大有序（升序）
     *
     * @param commandTypes 命令类型列表，会被原地排序
     * @return 对应的编码
     */
    public static byte[] encodeSorted(List<CommandType> commandTypes) {
        // Sorts the caller's own list, so that list must be modifiable; an immutable list throws
        // UnsupportedOperationException. The comparison uses the signed byte value, so a code of
        // 0x80 or above would sort first.
        commandTypes.sort(Comparator.comparingInt(CommandType::getCode));
        byte[] typeBytes = new byte[commandTypes.size()];
        for (int i = 0; i < commandTypes.size(); i++) {
            typeBytes[i] = commandTypes.get(i).getCode();
        }
        return typeBytes;
    }

    /**
     * Unknown codes are dropped silently and duplicates are kept in their original order. For
     * example, {0x0A, 0x7F, 0x01} gives [GET_DEVICE_INFO, BIND].
     */
    public static List<CommandType> fromCodes(byte[] codes) {
        List<CommandType> res = new ArrayList<>();
        for(byte code: codes) {
            CommandType command = CommandType.fromCode(code);
            if (command == null)
                continue;
            res.add(command);
        }
        return res;
    }

    /**
     * 使用升序返回命令类型列表
     *
     * @return 命令类型列表
     */
    public static List<CommandType> valuesSorted() {
        // Sorts a fresh stream of values(), so the enum's own array is left untouched. The
        // returned list is new on each call.
        return Arrays.stream(CommandType.values()).sorted(Comparator.comparingInt(CommandType::getCode))
                .collect(Collectors.toList());
    }
}
