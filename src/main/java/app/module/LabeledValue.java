/*
 * Holds a label string with two integer values, kind and level, as public fields that can also be
 * read and written through plain getters and setters.
 */
package app.module;

public class LabeledValue {

    public String label;
    public int kind;
    public int level;
    /**
     * No method here checks against these constants, so the setters store any int as given.
     */
    public static final int LEVEL_NONE = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int FLAG_ENABLED = 4;
    public static final int MODE_STRICT = 2;

    public int getLevel() {
        return this.level;
    }

    public int getKind() {
        return this.kind;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
