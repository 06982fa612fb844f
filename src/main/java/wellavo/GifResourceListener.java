/*
 * Listens for the result of the GIF request started by
 * MultiStepDialogController.loadPictureWithGlide. When the GIF arrives, it places the drawable in
 * the view itself and replays it from the first frame. When loading fails, it asks the controller
 * to fetch the things policy for the model again.
 */
package wellavo;

import android.view.View;
import android.widget.ImageView;

import app.proxy.Logger;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.xiaomi.finddevice.coreserver.business.status.ThingsPolicyBusiness;

import androidx.annotation.Nullable;

public class GifResourceListener implements RequestListener<GifDrawable> {
    public final MultiStepDialogController controller;
    public final String url;
    public final ThingsPolicyBusiness policyBusiness;
    public final String modelName;
    public final View image;

    public GifResourceListener(MultiStepDialogController controller, String gifUrl, ThingsPolicyBusiness policyBusiness, String model, View image) {
        this.controller = controller;
        this.url = gifUrl;
        this.policyBusiness = policyBusiness;
        this.modelName = model;
        this.image = image;
    }

    /**
     * startFromFirstFrame can throw IllegalArgumentException. In that case the error is logged and
     * plain start() is used instead.
     */
    public static void restartGif(GifDrawable resource) {
        try {
            resource.startFromFirstFrame();
        } catch (IllegalArgumentException e) {
            Logger.error(MultiStepDialogController.TAG, "Can't restart GifDrawable, fallback to start()", e);
            resource.start();
        }
    }

    @Override
    public boolean onResourceReady(GifDrawable resource,
                                   Object gifUrl,
                                   Target<GifDrawable> target,
                                   DataSource dataSource,
                                   boolean isFirstResource) {
        // The cast assumes an ImageView. loadIcon rejects any other view before the load is
        // started.
        ImageView imageView = (ImageView) image;
        imageView.setImageDrawable(resource);
        // The drawable is stopped first and the restart is posted to the view's queue, so playback
        // begins from frame one after the drawable has been set. Returning true tells Glide the
        // target is already handled.
        resource.stop();
        imageView.post(() -> restartGif(resource));
        return true;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        // Returning false after the fetch lets Glide go on to show the error drawable set on the
        // request.
        Logger.error(MultiStepDialogController.TAG, "Glide cache not found for url=" + url);
        controller.fetchThingsPolicy(policyBusiness, modelName);
        return false;
    }
}
