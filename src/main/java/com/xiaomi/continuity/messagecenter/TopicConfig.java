/*
 * Carries one topic string across an Android Parcel. writeToParcel passes
 * ParcelableUtil.writeWithLength a lambda that writes a version int and the topic into the proxy
 * parcel it receives. CREATOR reads a size and a version, reads the topic, then jumps past the
 * stored size.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

import util.ParcelableUtil;

public class TopicConfig implements Parcelable {

    public static final int DEFAULT_VERSION = 0;

    public String topic;

    public TopicConfig(@NonNull String topic) {
        this.topic = topic;
    }

    public TopicConfig(Parcel in, int version) {
        // Only the topic string follows the version int, whatever version was read.
        topic = in.readString();
    }

    public static final Creator<TopicConfig> CREATOR = new Parcelable.Creator<TopicConfig>() {
        @Override
        public TopicConfig createFromParcel(Parcel in) {
            int versionedSize = in.readInt();
            int readPos = in.dataPosition();
            int version = in.readInt();
            TopicConfig config = new TopicConfig(in, version);
            // Moving past the stored size skips any bytes this reader did not consume.
            in.setDataPosition(readPos + versionedSize);
            return config;
        }

        @Override
        public TopicConfig[] newArray(int size) {
            return new TopicConfig[size];
        }
    };

    public String getTopic() {
        return topic;
    }

    public final void writeFields(Parcel out, int version) {
        out.writeInt(DEFAULT_VERSION);
        out.writeString(this.topic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTopic(@NonNull String topic) {
        // Throws NullPointerException on null, so this setter never stores a null topic.
        Objects.requireNonNull(topic);
        this.topic = topic;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int parcelableFlags) {
        ParcelableUtil.writeWithLength(
                out, parcelableFlags,
                (proxy, versionedFlags) -> writeFields(proxy, versionedFlags));
    }
}
