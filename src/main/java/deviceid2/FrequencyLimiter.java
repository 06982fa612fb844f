package deviceid2;

import com.tencent.mmkv.MMKV;

/**
 * Per-key timestamps live in one multi-process MMKV store, so the limit applies across all
 * processes.
 */
public class FrequencyLimiter {

    public static final String FREQUENCY_DATA_STORE = "secure.frequency.limit.data";

    public static final long FREQUENCY_INTERVAL = 1100L;

    public static boolean saveTime(String key) {
        return MMKV
                .mmkvWithID(FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .encode(key, System.currentTimeMillis());
    }

    // True when more than FREQUENCY_INTERVAL ms have passed since the last saved time for the key.
    public static boolean canRequest(String key) {
        return (System.currentTimeMillis() - getLastTime(key)) > FREQUENCY_INTERVAL;
    }

    public static long getLastTime(String key) {
        return MMKV
                .mmkvWithID(FREQUENCY_DATA_STORE, MMKV.MULTI_PROCESS_MODE)
                .decodeLong(key, 0);
    }
}
