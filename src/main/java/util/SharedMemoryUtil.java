/*
 * Copies the readable bytes of a SharedMemory region into a new array, returning an empty array on
 * null input, on a size outside 1 to MAX_SIZE bytes, or on any exception.
 */
package util;

import android.os.SharedMemory;

import com.xiaomi.continuity.weltara.utils.Log;

import java.nio.ByteBuffer;

public class SharedMemoryUtil {
    public static final String TAG = "message-center-SharedMemoryUtils";
    public static final int MAX_SIZE = 1024 * 1024;

    public static byte[] readBytes(SharedMemory sharedMemory) {
        if (sharedMemory == null) {
            Log.e(TAG, "parseSharedMemoryToByteArrays sharedMemory null");
            return new byte[0];
        }
        ByteBuffer byteBuffer = null;
        try {
            byteBuffer = sharedMemory.mapReadOnly();
            final int size = byteBuffer.limit() - byteBuffer.position();
            if (size <= 0 || size > MAX_SIZE) {
                Log.e(TAG, "sharedMemory size error : " + size);
                return new byte[0];
            }
            byte[] byteArray = new byte[size];
            byteBuffer.get(byteArray);
            return byteArray;
        } catch (Exception ex) {
            Log.e(TAG, "addSubscribeListenerUpgrade Exception : " + ex.getMessage());
        } finally {
            if (byteBuffer != null) {
                SharedMemory.unmap(byteBuffer);
            }
            sharedMemory.close();
        }
        return new byte[0];
    }
}
