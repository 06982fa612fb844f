package com.xiaomi.continuity.weltara;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The type Discovery enums.
 */
public class DiscoveryEnums {

    /**
     * The enum Scan mode.
     */
    public enum ScanMode {
        NONE,
        NOTIFICATION,
        PASSIVE;

        ScanMode() {
        }

        /**
         * Gets all.
         *
         * @return the all
         */
        public static ScanMode[] getAll() {
            // Returns a new array on each call, in declaration order, so callers may modify it.
            return new ScanMode[]{NONE, NOTIFICATION, PASSIVE};
        }
    }


    public static class ValueFlags {

        @Retention(RetentionPolicy.SOURCE)
        public @interface ValueFlag {
        }


        public static final int FLAG_NONE = 0;

        /**
         * 1 << 1 = 2, a single bit, so it can be OR-ed with other single-bit flags.
         */
        public static final int FLAG_SKIP = 1 << 1;

    }

    /**
     * The enum Level type.
     */
    public enum LevelType implements TypedEnum {
        NONE(0),
        /**
         * 低优先级
         */
        LOW(1),

        /**
         * 中优先级
         */
        MEDIUM(2),
        /**
         * 高优先级
         */
        HIGH(3),

        ;

        /**
         * Serves as getType, so fromType(2) looks up MEDIUM. Changing a number changes what
         * fromType finds.
         */
        public final int level;

        LevelType(int level) {
            this.level = level;
        }

        /**
         * Lower-case names only. fromName lowercases its input before comparing.
         */
        public static final Map<LevelType, String> NAMES = new HashMap<LevelType, String>() {
            {
                put(NONE, "none");
                put(LOW, "low");
                put(MEDIUM, "medium");
                put(HIGH, "high");
            }
        };

        /**
         * Gets all.
         *
         * @return the all
         */
        public static LevelType[] getAll() {
            return new LevelType[]{NONE, LOW, MEDIUM, HIGH};
        }

        /**
         * From name level type.
         *
         * @param levelName the level name
         * @return the level type
         */
        public static LevelType fromName(@Nullable String levelName) {
            // Null or empty input yields NONE rather than failing.
            if (TextUtils.isEmpty(levelName)) {
                return NONE;
            }
            // Matching ignores case: "HIGH" and "high" both give HIGH.
            String name = levelName.toLowerCase(Locale.ROOT);
            for (Map.Entry<LevelType, String> entry : NAMES.entrySet()) {
                if (name.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
            // Unknown names also yield NONE, so they cannot be told apart from "none".
            return NONE;
        }

        /**
         * To name string.
         *
         * @param type the type
         * @return the string
         */
        @NonNull
        public static String toName(LevelType type) {
            // A null type is not in the map, so it yields "unknown".
            String name = NAMES.get(type);
            return name == null ? "unknown" : name;
        }

        /**
         * From type level type.
         *
         * @param type the type
         * @return the level type
         */
        @NonNull
        public static LevelType fromType(int type) {
            return TypedEnum.findByType(values(), type);
        }

        @Override
        public int getType() {
            return level;
        }
    }

    /**
     * The enum Process priority.
     */
    public enum ProcessPriority {
        /**
         * None process priority.
         */
        NONE,
        /**
         * Background process priority.
         */
        BACKGROUND,

        /**
         * Low process priority.
         */
        LOW, /**
         * Medium process priority.
         */
        MEDIUM,
        /**
         * High process priority.
         */
        HIGH
        ;

        ProcessPriority() {
        }

        /**
         * Gets all.
         *
         * @return the all
         */
        public static ProcessPriority[] getAll() {
            // Same order as the declarations.
            return new ProcessPriority[]{NONE, BACKGROUND, LOW, MEDIUM, HIGH};
        }
    }


    public enum MessageType implements TypedEnum {
        NONE(0),
        NORMAL(1),
        COMMAND(2),
        ;

        /**
         * Serves as getType, so fromType(1) looks up NORMAL.
         */
        public final int type;

        MessageType(int type) {
            this.type = type;
        }

        public static final Map<MessageType, String> NAMES = new HashMap<MessageType, String>() {
            {
                put(NONE, "none");
                put(NORMAL, "normal");
                put(COMMAND, "command");
            }
        };

        /**
         * Gets all.
         *
         * @return the all
         */
        public static MessageType[] getAll() {
            return new MessageType[]{NONE, NORMAL, COMMAND};
        }

        /**
         * From name message type.
         *
         * @param typeName the type name
         * @return the message type
         */
        public static MessageType fromName(@Nullable String typeName) {
            if (TextUtils.isEmpty(typeName)) {
                return NONE;
            }
            // Matching ignores case: "Command" gives COMMAND.
            String name = typeName.toLowerCase();
            for (Map.Entry<MessageType, String> entry : NAMES.entrySet()) {
                if (name.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
            // Unknown names yield NONE, the same as "none".
            return NONE;
        }

        /**
         * To name string.
         *
         * @param type the type
         * @return the string
         */
        @NonNull
        public static String toName(MessageType type) {
            // A null type yields "unknown".
            String name = NAMES.get(type);
            return name == null ? "unknown" : name;
        }

        /**
         * From type message type.
         *
         * @param type the type
         * @return the message type
         */
        @NonNull
        public static MessageType fromType(int type) {
            return TypedEnum.findByType(values(), type);
        }

        @Override
        public int getType() {
            return type;
        }
    }

    /**
     * Distance strategy of a discovery; stored in the options by ordinal.
     */
    public enum RangeStrategy {
        NONE
    }

    /**
     * Automatic scan period of a discovery; stored in the options by ordinal.
     */
    public enum ScanPeriod {
        NONE
    }
}
