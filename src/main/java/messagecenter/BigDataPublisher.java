/*
 * Sends a byte array of up to 1048576 bytes to a message center service by copying it into a
 * read-only shared memory region carried in a Bundle, while the message object itself has an empty
 * payload and attachment. Callers set the topic with withString, the options with withParcelable
 * and the callback with setCallback before calling publishBigData, which requires the topic and
 * options. The send result returns through a ResultCallback binder, which puts the original bytes
 * back into the message before handing it to the caller's callback. A death link made in the
 * constructor lets binderDied close any region still held if the service dies.
 */
package messagecenter;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV3;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * 上传大数据
 */
public class BigDataPublisher implements MessageBuilder<PublisherManager.PublishCallback>, IBinder.DeathRecipient {
    public static final String TAG = "message-center-" + BigDataPublisher.class.getSimpleName();

    /**
     * The method reference is kept in a field so the same object goes to both linkToDeath and
     * unlinkToDeath, because unlinking with a new reference would not match the registration.
     */
    public final IBinder.DeathRecipient deathRecipient = this::binderDied;

    public static final String SHARED_MEMORY_NAME = "lyra_publish_msg_file";

    /**
     * Upper bound in bytes (1024 × 1024) for publishBigData: a 1048576-byte buffer is accepted,
     * but a 1048577-byte buffer returns 3104000.
     */
    public static final int MAX_PAYLOAD_SIZE = 1048576; // 1M

    public final IMessageCenter messageCenter;
    public final String sourceId;

    public String topic;

    /**
     * Holds the region created by the latest publishBigData call. It is shared with binderDied and
     * releaseSharedMemory, which both close it.
     */
    public SharedMemory sharedMemory;


    public PublisherManager.PublishCallback callback;

    public Parcelable options;

    public static String getTag() {
        return TAG;
    }

    /**
     * A failed linkToDeath is logged rather than thrown, so construction still succeeds, but
     * binderDied is then never called for this service.
     */
    public BigDataPublisher(@NonNull IMessageCenter messageCenter, String sourceId) throws RemoteException {
        this.sourceId = sourceId;
        this.messageCenter = messageCenter;
        try {
            messageCenter.asBinder().linkToDeath(deathRecipient, 0);
        } catch (Exception e) {
            Log.e(TAG, "linkToDeath failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public MessageBuilder withString(@NonNull String topicName) {
        Objects.requireNonNull(topicName, "topicName is null");
        topic = topicName;
        return this;
    }

    @Override
    public MessageBuilder withParcelable(@NonNull Parcelable options) {
        this.options = options;
        return this;
    }

    /**
     * Runs when the service process dies. A region whose size is not positive is left as is, an
     * exception from getSize or close (such as on an already closed region) is logged, and the
     * field is cleared in every case.
     */
    @Override
    public void binderDied() {
        if (sharedMemory == null) {
            return;
        }
        try {
            if (sharedMemory.getSize() > 0) {
                Log.d(TAG, "binderDied shared memory close");
                sharedMemory.close();
            } else {
                Log.d(TAG, "mSharedMemory not obtain memory");
            }
        } catch (Exception exception) {
            Log.w(TAG, "binderDied Exception : " + exception.getMessage());
        } finally {
            sharedMemory = null;
        }
    }

    @Override
    public MessageBuilder setCallback(@NonNull PublisherManager.PublishCallback callback) {
        Objects.requireNonNull(callback);
        this.callback = callback;
        return this;
    }


    /**
     * Binder callback for one send. It keeps the original bytes because the message sent to the
     * service carried empty bodies.
     */
    public class ResultCallback extends PublishResultV2.StubV2 {
        public final byte[] payload;
        public final PublisherManager.PublishCallback callback;

        public ResultCallback(byte[] payload, PublisherManager.PublishCallback callback) {
            this.payload = payload;
            this.callback = callback;
        }

        /**
         * Forwards the failure unchanged. With no callback, the result is only logged.
         */
        @Override
        public void onSendFailed(MessageDataV2 msgV2,
                                 Bundle sourceCallBack, int reasonCode) throws RemoteException {
            Log.d(TAG, "onSendFailed reasonCode { " + reasonCode + " }");
            if (callback != null) {
                callback.onSendFailedV2(msgV2, sourceCallBack, reasonCode);
            } else {
                Log.e(TAG, "PublishUpgradeResult onSendFailed upgradeResult is null");
            }
        }

        @Override
        public void onSendSuccess(MessageDataV2 msgV2, Bundle sourceCallback, int reasonCode) throws RemoteException {
            if (callback != null) {
                Log.i(TAG, "sdk onSendSuccess");
                // Mutates msgV2 before handing it on: the original bytes become the attachment,
                // the payload stays empty and the flag stays 0x01, so the caller sees the data
                // that travelled through shared memory.
                msgV2.setAttachment(payload).setPayload(new byte[0]).setFlags(0x01);
                callback.onSendSuccessV2(msgV2, sourceCallback, reasonCode);
            } else {
                Log.e(TAG, "PublishUpgradeResult onSendSuccess upgradeResult is null");
            }
        }
    }


    /**
     * Returns the service call's int or a local code: 3107000 for an empty buffer, 3104000 above
     * MAX_PAYLOAD_SIZE, or 1202000 for other option types, a RemoteException, or a shared-memory
     * error. A null topic or null options throws NullPointerException before the buffer is
     * checked.
     */
    public int publishBigData(byte[] msgBuffer) {
        Log.d(TAG, "publishLinkData msgBuffer size : " + msgBuffer.length);
        Objects.requireNonNull(topic);
        Objects.requireNonNull(options);
        if (msgBuffer.length <= 0) {
            Log.e(TAG, "publishBigData error, msgBuffer size = 0");
            return 3107000;
        }
        if (msgBuffer.length > BigDataPublisher.MAX_PAYLOAD_SIZE) {
            Log.e(TAG, "publishBigData error, msgBuffer size > 1M");
            return 3104000;
        }

        try {
            // The payload is handed over in read-only shared memory; the message itself carries empty bodies
            final SharedMemory memory = SharedMemory.create(SHARED_MEMORY_NAME, msgBuffer.length);
            sharedMemory = memory;
            final ByteBuffer buffer = memory.mapReadWrite();
            buffer.put(msgBuffer);
            // Write access is dropped after the bytes are written and before the region is sent,
            // so the receiver gets it read-only.
            memory.setProtect(OsConstants.PROT_READ);
            SharedMemory.unmap(buffer);
            Bundle data = new Bundle();
            // The receiver finds the region in the Bundle under the key msg_share_memory.
            data.putParcelable("msg_share_memory", memory);
            MessageDataV2 msg = new MessageDataV2()
                    .setAttachment(new byte[]{})
                    .setPayload(new byte[]{})
                    .setFlags(0x01);

            if (messageCenter == null) {
                Log.e(TAG, "mIMessageCenter is null, release mSharedMemory");
                releaseSharedMemory();
            }
            try {
                // The service method is chosen by the runtime type of options. Each call gets a
                // fresh ResultCallback holding msgBuffer and the current callback.
                if (options instanceof MessageOptionsV2) {
                    return messageCenter.sendMessageV2(topic, sourceId, (MessageOptionsV2) options, msg, data,
                            new ResultCallback(msgBuffer, callback));
                } else if (options instanceof MessageOptionsV3) {
                    return messageCenter.sendMessageV3(topic, sourceId, (MessageOptionsV3) options, msg, data,
                            new ResultCallback(msgBuffer, callback));
                } else {
                    return 1202000;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "publishBigData publishV3 error : " + e.getMessage());
                return 1202000;
            }
        } catch (ErrnoException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "publishUpgrade ErrnoException : " + e.getMessage());
            return 1202000;
        } finally {
            // Runs on every exit, including a successful send, so this process's handle to the
            // region is closed once the service call returns.
            releaseSharedMemory();
        }
    }

    /**
     * Removes the constructor's death link. If the link was never made or was already removed,
     * unlinkToDeath throws NoSuchElementException, which is logged.
     */
    public void unlinkDeathRecipient() {
        try {
            messageCenter.asBinder().unlinkToDeath(deathRecipient, 0);
        } catch (NoSuchElementException e) {
            Log.w(TAG, "death recipient already released");
        }
    }

    /**
     * Closes the region only if its size is positive. Unlike binderDied, it leaves the field set,
     * and any exception, such as from an already closed region, is logged and ignored.
     */
    public final void releaseSharedMemory() {
        if (sharedMemory != null) {
            try {
                if (sharedMemory.getSize() > 0) {
                    sharedMemory.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "releaseShareMemory already release, ignore");
            }
        }
    }
}
