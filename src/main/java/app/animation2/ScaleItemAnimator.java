/*
 * Scales and fades RecyclerView items in when added and out when removed. prepareAddAnimation puts
 * the item at zero alpha and a reduced scale and records the holder in pageText, and
 * runAddAnimation later animates it back to full size and opacity. runRemoveAnimation animates
 * toward the same reduced scale and zero alpha, then restores the view's properties. Each running
 * holder stays in tipText or stateTextView until its end callback, which then calls
 * dispatchFinishedWhenDone.
 */
package app.animation2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>描述：缩小的ItemAnim</p>
 */
public class ScaleItemAnimator extends BaseItemAnimator {
    public static final int SCALE_DISTANCE_DP = 20;
    public static final float MIN_SCALE = 0.8f;
    /**
     * NaN marks the pixel distance as not yet computed; computeStartScale fills it once and reuses
     * it afterward.
     */
    public float scaleDistancePx = Float.NaN;

    @Override
    public boolean prepareAddAnimation(final RecyclerView.ViewHolder holder) {
        // The scale is read before the view is touched, so it depends on the item's current
        // laid-out width and height.
        float startScale = computeStartScale(holder);

        prepareHolder(holder);

        //Set up the starting state
        holder.itemView.setAlpha(0);
        holder.itemView.setScaleX(startScale);
        holder.itemView.setScaleY(startScale);

        // The holder is recorded here so runAddAnimation can be invoked for it later.
        pageText.add(holder);
        return true;
    }

    @Override
    public void runAddAnimation(final RecyclerView.ViewHolder holder) {
        final View itemView = holder.itemView;
        // Define the End State
        final ViewPropertyAnimator animator = itemView.animate();
        tipText.add(holder);
        animator.setInterpolator(INTERPOLATOR);
        animator.scaleX(1).scaleY(1).alpha(1)
                .setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        onAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled add snaps the item straight to its final visible state
                        // instead of leaving it partly faded or shrunk.
                        itemView.setAlpha(1);
                        itemView.setScaleX(1);
                        itemView.setScaleY(1);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener stops these callbacks from firing on later
                        // animations started on the same view's animator.
                        animator.setListener(null);
                        onAddFinished(holder);
                        tipText.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    @Override
    public void runRemoveAnimation(final RecyclerView.ViewHolder holder) {
        final View itemView = holder.itemView;
        // Define the End State
        final ViewPropertyAnimator animator = itemView.animate();
        // The removal ends at the same scale an add would start from, so both directions look
        // symmetric.
        float startScale = computeStartScale(holder);
        stateTextView.add(holder);
        animator.setInterpolator(INTERPOLATOR);
        animator.setDuration(getRemoveDuration())
                .scaleX(startScale).scaleY(startScale).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        onRemoveStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator.setListener(null);
                        // The view is restored after fading out so that a recycled holder does not
                        // reappear invisible or shrunk.
                        itemView.setAlpha(1);
                        itemView.setScaleX(1);
                        itemView.setScaleY(1);
                        onRemoveFinished(holder);
                        stateTextView.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    @Override
    public void resetAddedView(RecyclerView.ViewHolder holder) {
        final View itemView = holder.itemView;
        itemView.setAlpha(1);
        itemView.setScaleX(1);
        itemView.setScaleY(1);
    }

    @Override
    public void resetRemovedView(RecyclerView.ViewHolder holder) {
        final View itemView = holder.itemView;
        itemView.setAlpha(1);
        itemView.setScaleX(1);
        itemView.setScaleY(1);
    }

    /*
    获取缩小的比例
     */
    public final float computeStartScale(RecyclerView.ViewHolder holder) {
        //获取缩小的像素值
        if (Float.isNaN(scaleDistancePx)) {
            // The 20dp distance is converted with the display density, e.g. 40px at density 2.
            scaleDistancePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SCALE_DISTANCE_DP, holder.itemView.getResources().getDisplayMetrics());
        }
        //获取Item  宽高中最大值
        float maxSize = Math.max(holder.itemView.getWidth(), holder.itemView.getHeight());
        // For a 400x100 item with 40px, the result is (400-40)/400 = 0.9. A 150px item gives
        // 0.733, which is raised to 0.8. A zero-size item gives negative infinity, which also
        // becomes 0.8.
        return Math.max((maxSize - scaleDistancePx) / maxSize, MIN_SCALE);
    }
}
