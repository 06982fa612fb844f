/*
 * Exposes a single integer level value through one getter.
 */
package app.level;

public interface LevelProvider {

    int getLevel();
}
