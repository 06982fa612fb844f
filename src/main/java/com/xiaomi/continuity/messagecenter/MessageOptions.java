/*
 * Parcelable carrying a mode, a priority and a list of string tags, in that order. The list is
 * written with Parcel.writeSerializable and read back by readStringList, which deserializes it
 * with a Java object stream that resolves only String, Object and java.util collection classes,
 * including arrays of these.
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

public class MessageOptions implements Parcelable {

    public int priority;
    public List<String> tags;
    public int mode;

    public MessageOptions() {
    }

    public MessageOptions(Parcel in) {
        mode = in.readInt();
        priority = in.readInt();
        // Must match the order in writeToParcel: mode, priority, then tags.
        tags = readStringList(in);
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
                // Runs for each class named in the stream; arrays are unwrapped to their element
                // type first, e.g. String[][] is checked as String.
                Class<?> type = super.resolveClass(desc);
                Class<?> base = type;
                while (base.isArray()) {
                    base = base.getComponentType();
                }
                // ArrayList or String pass; Integer, or a List class outside java.util, is
                // rejected and surfaces as BadParcelableException.
                if (base != String.class && base != Object.class
                        && !(Collection.class.isAssignableFrom(base)
                        && base.getName().startsWith("java.util."))) {
                    throw new InvalidClassException(desc.getName(), "unexpected type");
                }
                return type;
            }
        }) {
            // Only the element type is unchecked; a non-List object such as a HashSet throws
            // ClassCastException here, which the catch below does not wrap.
            return (List<String>) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new BadParcelableException(e);
        }
    }

    public static final Creator<MessageOptions> CREATOR = new Creator<MessageOptions>() {
        @Override
        public MessageOptions createFromParcel(Parcel in) {
            return new MessageOptions(in);
        }

        @Override
        public MessageOptions[] newArray(int size) {
            return new MessageOptions[size];
        }
    };

    public int getPriority() {
        return this.priority;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public int getMode() {
        return this.mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.mode);
        dest.writeInt(this.priority);
        // Requires tags to be Serializable or null; a non-serializable List implementation makes
        // this cast throw ClassCastException.
        dest.writeSerializable((Serializable) this.tags);
    }
}
