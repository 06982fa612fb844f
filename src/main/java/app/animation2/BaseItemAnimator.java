package app.animation2;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator that leaves the look of adds and removes to subclasses: a subclass sets up an added
 * view in prepareAddAnimation (queueing it in {@link #pageText}) and plays the add and remove
 * animations in runAddAnimation and runRemoveAnimation, keeping each running holder in
 * {@link #tipText} (adds) or {@link #stateTextView} (removes) until it ends and then calling
 * {@link #dispatchFinishedWhenDone()}. Moves slide back from their old place; changes are not
 * animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
    public static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator();

    /** Added holders waiting for runPendingAnimations. */
    public final List<RecyclerView.ViewHolder> pageText = new ArrayList<>();
    /** Adds being animated. */
    public final List<RecyclerView.ViewHolder> tipText = new ArrayList<>();
    /** Removes being animated. */
    public final List<RecyclerView.ViewHolder> stateTextView = new ArrayList<>();
    /** Removed holders waiting for runPendingAnimations. */
    public final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    /** Moved holders waiting for runPendingAnimations. */
    public final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    /** Moves being animated. */
    public final List<RecyclerView.ViewHolder> runningMoves = new ArrayList<>();

    /** Sets the added view to its starting look and queues it; true when an animation is pending. */
    public abstract boolean prepareAddAnimation(RecyclerView.ViewHolder holder);

    public abstract void runAddAnimation(RecyclerView.ViewHolder holder);

    public abstract void runRemoveAnimation(RecyclerView.ViewHolder holder);

    /** Puts an added view back to its normal look when its animation is ended early. */
    public abstract void resetAddedView(RecyclerView.ViewHolder holder);

    /** Puts a removed view back to its normal look when its animation is ended early. */
    public abstract void resetRemovedView(RecyclerView.ViewHolder holder);

    /** Stops whatever is animating the holder's view, so it starts from a known state. */
    public void prepareHolder(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        return prepareAddAnimation(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        prepareHolder(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        prepareHolder(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            runRemoveAnimation(holder);
        }
        pendingRemovals.clear();
        for (final RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoves)) {
            final View view = holder.itemView;
            final ViewPropertyAnimator animator = view.animate();
            runningMoves.add(holder);
            animator.translationX(0).translationY(0).setDuration(getMoveDuration())
                .setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                        dispatchMoveStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        animator.setListener(null);
                        dispatchMoveFinished(holder);
                        runningMoves.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
        }
        pendingMoves.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pageText)) {
            runAddAnimation(holder);
        }
        pageText.clear();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        if (pendingRemovals.remove(holder)) {
            resetRemovedView(holder);
            onRemoveFinished(holder);
        }
        if (pendingMoves.remove(holder)) {
            holder.itemView.setTranslationX(0);
            holder.itemView.setTranslationY(0);
            dispatchMoveFinished(holder);
        }
        if (pageText.remove(holder)) {
            resetAddedView(holder);
            onAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pageText)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(tipText)) {
            holder.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(stateTextView)) {
            holder.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningMoves)) {
            holder.itemView.animate().cancel();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pageText.isEmpty() || !tipText.isEmpty() || !stateTextView.isEmpty()
            || !pendingRemovals.isEmpty() || !pendingMoves.isEmpty() || !runningMoves.isEmpty();
    }

    /** Tells the RecyclerView all animations are over once nothing is pending or running. */
    public void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Subclasses end their add and remove animations through these SimpleItemAnimator hooks, so
     * here they also hand the holder back to the RecyclerView.
     */
    @Override
    public void onAddFinished(RecyclerView.ViewHolder holder) {
        dispatchAnimationFinished(holder);
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder holder) {
        dispatchAnimationFinished(holder);
    }
}
