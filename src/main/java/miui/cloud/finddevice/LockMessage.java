package miui.cloud.finddevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The owner's message shown on the lost-mode lock screen: the prompt text and the phone number to
 * call back. Either field may be null when the server sent no message.
 */
public class LockMessage implements Parcelable {
    public String prompt;
    public String phone;

    public LockMessage() {
    }

    public LockMessage(String prompt, String phone) {
        this.prompt = prompt;
        this.phone = phone;
    }

    /**
     * Null-tolerant: returns "NULL" for a null message instead of throwing.
     */
    public static String getDebugString(LockMessage message) {
        return message == null ? "NULL" : message.toDebugString();
    }

    private String toDebugString() {
        return "LockMessage{" +
                "prompt='" + prompt + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match writeToParcel exactly.
     */
    public void readFromParcel(Parcel source) {
        prompt = source.readString();
        phone = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prompt);
        dest.writeString(phone);
    }

    private LockMessage(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<LockMessage> CREATOR = new Creator<LockMessage>() {
        @Override
        public LockMessage[] newArray(int size) {
            return new LockMessage[size];
        }

        @Override
        public LockMessage createFromParcel(Parcel in) {
            return new LockMessage(in);
        }
    };
}
