/*
 * Groups connection constants: single-bit connection flags, a MessageType enum with int codes and
 * lower-case names, and two ordered level enums for quality and power. MessageType converts
 * between enum constant, name and int code through TYPE_NAMES and TypedEnum.find.
 */
package com.xiaomi.continuity.weltara;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class ConnectionConfig {
    public static class ConnectionFlags {
        /**
         * Each flag is one distinct bit from 1 to 128, so flags combine with | and are tested with
         * &.
         */
        public static final int FLAG_BIT0 = 1;
        public static final int FLAG_BIT1 = 2;
        public static final int FLAG_BIT2 = 4;
        public static final int FLAG_BIT3 = 8;
        public static final int FLAG_BIT4 = 16;
        public static final int FLAG_BIT5 = 32;
        public static final int FLAG_BIT6 = 64;
        public static final int FLAG_BIT7 = 128;
        public static final int NONE = 0;

        @Retention(RetentionPolicy.SOURCE)
        public @interface ConnectionFlagsDef {
        }
    }

    public enum MessageType implements TypedEnum {
        NONE(0),
        NORMAL(1),
        COMMAND(2);

        /**
         * One lookup table serves both nameOf and fromString; its names are all lower case, which
         * the matching in fromString depends on.
         */
        public static final Map<MessageType, String> TYPE_NAMES = new HashMap<MessageType, String>() {
            {
                put(MessageType.NONE, "none");
                put(MessageType.NORMAL, "normal");
                put(MessageType.COMMAND, "command");
            }
        };
        public final int type;

        MessageType(int type) {
            this.type = type;
        }

        @NonNull
        public static String nameOf(MessageType messageType) {
            // A null argument or a type missing from the map yields null here, and so "unknown".
            String name = TYPE_NAMES.get(messageType);
            return name == null ? "unknown" : name;
        }

        /**
         * Null or empty input gives NONE, and so does a name that matches no entry; matching
         * ignores case, so "Command" becomes "command" and returns COMMAND.
         */
        public static MessageType fromString(@Nullable String typeName) {
            if (TextUtils.isEmpty(typeName)) {
                return NONE;
            }
            String name = typeName.toLowerCase();
            for (Map.Entry<MessageType, String> entry : TYPE_NAMES.entrySet()) {
                if (name.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
            return NONE;
        }

        @NonNull
        public static MessageType fromType(int type) {
            return TypedEnum.find(values(), type);
        }

        @Override // com.xiaomi.continuity.weltara.TypedEnum
        public int getType() {
            return this.type;
        }

        /**
         * Builds a new array on each call, so a caller may modify it without affecting other
         * callers.
         */
        public static MessageType[] allTypes() {
            return new MessageType[]{NONE, NORMAL, COMMAND};
        }
    }

    public enum QualityLevel {
        NONE,
        LOW,
        MEDIUM,
        MEDIUM_HIGH,
        HIGH,
        Super;

        /**
         * Levels run upward from NONE in declaration order, and allLevels returns a fresh array in
         * that same order.
         */
        public static QualityLevel[] allLevels() {
            return new QualityLevel[]{NONE, LOW, MEDIUM, MEDIUM_HIGH, HIGH, Super};
        }
    }

    public enum PowerLevel {
        NONE,
        ULTRA_LOW,
        LOW,
        MEDIUM,
        HIGH;

        public static PowerLevel[] allLevels() {
            return new PowerLevel[]{NONE, ULTRA_LOW, LOW, MEDIUM, HIGH};
        }
    }
}
