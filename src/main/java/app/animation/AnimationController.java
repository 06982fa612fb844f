/*
 * Declares animation controls: pause, resume, restart, stop, listener registration, an activity
 * check, a state query and an optional uninterruptible-finish callback.
 */
package app.animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AnimationController {

    /**
     * Shared holder whose scale constants repeat the interface's own ENTER_SCALE and EXIT_SCALE
     * values, 1.5 and 0.2.
     */
    @NonNull Defaults DEFAULTS = Defaults.INSTANCE;

    boolean isActive();

    void addListener(@NonNull AnimState2 listener);

    void removeListener(@NonNull AnimState2 listener);

    void pause();

    @NonNull
    AnimViewType getState();

    void resume();

    @Nullable
    Runnable getUninterruptibleAnimFinishCallback();

    void restart();

    void stop();

    void setUninterruptibleAnimFinishCallback(@Nullable Runnable callback);

    double ENTER_SCALE = 1.5D;
    double EXIT_SCALE = 0.2D;

    public static final class Defaults {

        public static final double ENTER_SCALE = 1.5D;
        public static final double EXIT_SCALE = 0.2D;
        public static final Defaults INSTANCE = new Defaults();
    }
}
