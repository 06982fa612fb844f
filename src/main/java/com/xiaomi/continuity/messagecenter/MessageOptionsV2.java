/*
 * Carries message options across an Android Parcel: mode, priority, a list of string tags and
 * flags. writeToParcel hands writeFields to ParcelableUtil.writeWithLength. CREATOR reads a length
 * and a version, the constructor reads mode, priority, tags and flags in the order writeFields
 * wrote them, and then the position is moved past the stored length. Tags travel as a
 * Java-serialized object, and readStringList lets only a fixed set of classes through while
 * turning the bytes back into a list.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import util.ParcelableUtil;

public class MessageOptionsV2 implements Parcelable {

    public static final String TAG = "message-center-" + "MessageOptionsV2";

    public static final int DEFAULT_VALUE = 0;

    public int priority;
    public List<String> tags;
    public int mode;
    public int flags;

    {
        this.flags = 0;
    }

    public MessageOptionsV2() {
    }

    /**
     * The read order must stay in step with writeFields (mode, priority, tags, flags), or every
     * later field is read from the wrong bytes.
     */
    public MessageOptionsV2(Parcel in, int version) {
        mode = in.readInt();
        priority = in.readInt();
        tags = readStringList(in);
        flags = in.readInt();
    }

    @SuppressWarnings("unchecked")
    private static List<String> readStringList(Parcel in) {
        String name = in.readString();
        if (name == null) {
            return null;
        }
        byte[] data = in.createByteArray();
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                Class<?> type = super.resolveClass(desc);
                Class<?> base = type;
                // Array classes are unwrapped to their element type before the check, so
                // String[][] is judged as String.
                while (base.isArray()) {
                    base = base.getComponentType();
                }
                // Only String, Object or a collection class from java.util passes. For example,
                // java.util.ArrayList is accepted, while a collection from another package, or any
                // other class, throws InvalidClassException before its object is built.
                if (base != String.class && base != Object.class
                        && !(Collection.class.isAssignableFrom(base)
                        && base.getName().startsWith("java.util."))) {
                    throw new InvalidClassException(desc.getName(), "unexpected type");
                }
                return type;
            }
        }) {
            return (List<String>) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Stream and class-lookup failures both reach the caller as BadParcelableException, so
            // a bad tag stream fails the whole read.
            throw new BadParcelableException(e);
        }
    }

    public static final Creator<MessageOptionsV2> CREATOR = new Creator<MessageOptionsV2>() {
        @Override
        public MessageOptionsV2 createFromParcel(Parcel in) {
            // After reading, the parcel is moved past the stored length, so fields added by other
            // versions are skipped.
            int length = in.readInt();
            int start = in.dataPosition();
            int version = in.readInt();
            MessageOptionsV2 options = new MessageOptionsV2(in, version);
            in.setDataPosition(start + length);
            return options;
        }

        @Override
        public MessageOptionsV2[] newArray(int size) {
            return new MessageOptionsV2[size];
        }
    };

    public int getPriority() {
        return this.priority;
    }

    public List<String> getTags() {
        return this.tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getMode() {
        return this.mode;
    }

    public final void writeFields(Parcel out, Parcel proxy, int version) {
        out.writeInt(DEFAULT_VALUE);
        out.writeInt(this.mode);
        out.writeInt(this.priority);
        // The cast throws ClassCastException if tags holds a List that is not Serializable. A null
        // list passes the cast and reads back as null.
        out.writeSerializable((Serializable) this.tags);
        out.writeInt(this.flags);
    }

    public MessageOptionsV2 setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public MessageOptionsV2 setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public MessageOptionsV2 setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public MessageOptionsV2 setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int parcelableFlags) {
        ParcelableUtil.writeWithLength(
                out, parcelableFlags,
                (proxy, versionedFlags) -> writeFields(out, proxy, versionedFlags));
    }
}
