/*
 * Holds a named state made of an integer mode and a nested Bounds object holding an extent and two
 * offsets. Every field is public and is also reachable through plain getters and setters, and none
 * of them check the values they store.
 */
package app.module;

public class ModuleState {

    public String name;
    /**
     * Stays null until setBounds is called, because there is no constructor, so getBounds can
     * return null.
     */
    public Bounds bounds;

    /**
     * Starts at 0, the same value as MODE_DEFAULT, until setMode is called.
     */
    public int mode;
    public static final int MODE_ALTERNATE = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_STRICT = 2;

    /**
     * Bounds is a separate mutable object held by reference, so changes made through the object
     * that getBounds returns also change this state's bounds.
     */
    public static class Bounds {
        public int extent;
        public int offsetX;
        public int offsetY;

        public int getExtent() {
            return this.extent;
        }

        public int getOffsetX() {
            return this.offsetX;
        }

        public int getOffsetY() {
            return this.offsetY;
        }

        public void setExtent(int extent) {
            this.extent = extent;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }
    }

    public static final int FLAG_NONE = 0;

    public Bounds getBounds() {
        return this.bounds;
    }

    public String getName() {
        return this.name;
    }

    public int getMode() {
        return this.mode;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
