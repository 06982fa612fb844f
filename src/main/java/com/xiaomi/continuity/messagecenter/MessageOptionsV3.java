/*
 * Carries message options across an Android Parcel: mode, priority, two lists of string tags (tags
 * and extraTags) and flags. writeToParcel hands writeFields to ParcelableUtil.writeWithLength.
 * CREATOR reads a size and a version, the constructor reads the fields in the order writeFields
 * wrote them, and the position then jumps past the stored size. Both lists are Java-serialized,
 * and readStringList rebuilds each one with a class filter that rejects anything other than
 * strings, plain objects and java.util collections.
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

public class MessageOptionsV3 implements Parcelable {

    public static final String TAG = "message-center-" + "MessageOptionsV3";

    public static final int DEFAULT_VALUE = 0;

    public int priority;
    public List<String> tags;
    /**
     * Travels right after tags, in the same serialized form and through the same class filter.
     */
    public List<String> extraTags;
    public int mode;
    public int flags;

    {
        this.flags = 0;
    }

    public MessageOptionsV3() {
    }

    /**
     * Reads mode, priority, tags, extraTags and flags, the exact order of writeFields, so adding a
     * field means changing both methods the same way.
     */
    public MessageOptionsV3(Parcel in, int version) {
        mode = in.readInt();
        priority = in.readInt();
        tags = readStringList(in);
        extraTags = readStringList(in);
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
                // Unwraps array types down to their element type, so an Object[] inside an
                // ArrayList is checked as Object.
                while (base.isArray()) {
                    base = base.getComponentType();
                }
                // A class from outside java.util, or a non-collection type other than String and
                // Object, raises InvalidClassException while the stream resolves it, so that
                // object is never created.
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
            // Any stream or lookup error is rethrown as BadParcelableException, which aborts the
            // whole createFromParcel call.
            throw new BadParcelableException(e);
        }
    }

    public static final Creator<MessageOptionsV3> CREATOR = new Creator<MessageOptionsV3>() {
        @Override
        public MessageOptionsV3 createFromParcel(Parcel in) {
            // versionedSize counts the bytes after this int. For example, a value of 60 read at
            // position 100 sets readPos to 104 and leaves the parcel at 164, however many bytes
            // the constructor consumed.
            int versionedSize = in.readInt();
            int readPos = in.dataPosition();
            int version = in.readInt();
            MessageOptionsV3 options = new MessageOptionsV3(in, version);
            in.setDataPosition(readPos + versionedSize);
            return options;
        }

        @Override
        public MessageOptionsV3[] newArray(int size) {
            return new MessageOptionsV3[size];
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

    public List<String> getExtraTags() {
        return this.extraTags;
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
        // Both casts throw ClassCastException for a List that is not Serializable, while null
        // lists pass and read back as null.
        out.writeSerializable((Serializable) this.tags);
        // Written between tags and flags, matching where the constructor reads extraTags.
        out.writeSerializable((Serializable) this.extraTags);
        out.writeInt(this.flags);
    }

    public MessageOptionsV3 setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public MessageOptionsV3 setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public MessageOptionsV3 setExtraTags(List<String> extraTags) {
        this.extraTags = extraTags;
        return this;
    }

    public MessageOptionsV3 setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public MessageOptionsV3 setMode(int mode) {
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
