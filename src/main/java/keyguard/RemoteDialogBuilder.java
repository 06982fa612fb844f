/*
 * Describes dialog pieces as Bundles tagged by type and turns them into views. The create methods
 * keep only the type, the text or uri, the size, and the children. show then builds an AlertDialog
 * from the title, the content bundle and the positive text. buildView recurses through container
 * children in list order, and loadAppResDrawable resolves image URIs from this or another
 * installed package. A non-activity context is shown as an overlay window.
 */
package keyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;

import app.proxy.Logger;

/**
 * A dialog described as bundles: each piece (spacer, image, text, container of pieces) is a
 * Bundle, the content is one such bundle, and show builds the views from them. The leading
 * arguments of the create methods are layout options the callers leave unset; they are accepted
 * and not applied. An image is named as "appres://PACKAGE/drawable#ID". Outside an activity the
 * dialog needs the overlay permission; without it nothing is shown and this is logged.
 */
public class RemoteDialogBuilder {
    public static final String TAG = "RemoteDialogBuilder";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TEXT = "text";
    public static final String KEY_URI = "uri";
    public static final String KEY_SIZE = "size";
    public static final String KEY_CHILDREN = "children";
    public static final String TYPE_SPACER = "spacer";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_CONTAINER = "container";

    public String title;
    public Bundle contentView;
    public String positiveText;

    /**
     * Only the height is kept; buildView makes it the spacer's height in pixels, with a width of
     * 1.
     */
    public static Bundle createSpacer(Object id, Object width, Object weight, int height, Object style) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, TYPE_SPACER);
        bundle.putInt(KEY_SIZE, height);
        return bundle;
    }

    /**
     * size becomes both width and height of the image view, in pixels.
     */
    public static Bundle createImage(Object id, String uri, Object scale, int size, Object style) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, TYPE_IMAGE);
        bundle.putString(KEY_URI, uri);
        bundle.putInt(KEY_SIZE, size);
        return bundle;
    }

    public static Bundle createText(Object id, String text, Object color, Object size, Object gravity,
                                    Object maxLines, Object style, Object link) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, TYPE_TEXT);
        bundle.putString(KEY_TEXT, text);
        return bundle;
    }

    /**
     * children may be null; buildView then makes an empty container.
     */
    public static Bundle createContainer(Object id, Object orientation, Object gravity, Object padding,
                                         Object style, ArrayList<Bundle> children) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, TYPE_CONTAINER);
        bundle.putParcelableArrayList(KEY_CHILDREN, children);
        return bundle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentView(Bundle contentView) {
        this.contentView = contentView;
    }

    public void setPositiveButton(Object id, String text) {
        this.positiveText = text;
    }

    public void show(Context context) {
        boolean inActivity = context instanceof Activity;
        // A non-activity context has no window of its own, so the dialog can only appear as an
        // overlay window, which needs this permission.
        if (!inActivity && !Settings.canDrawOverlays(context)) {
            Logger.info(TAG, "no window to show the dialog in: " + title);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (contentView != null) {
            builder.setView(buildView(context, contentView));
        }
        if (!TextUtils.isEmpty(positiveText)) {
            // With a null listener the button still closes the dialog when tapped.
            builder.setPositiveButton(positiveText, null);
        }
        AlertDialog dialog = builder.create();
        // The window type must be set before show, and this overlay type is the one the permission
        // checked above allows.
        if (!inActivity && dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }

    public static View buildView(Context context, Bundle bundle) {
        // A missing type reads as "" and falls to the default branch, so any unknown type is built
        // as a vertical container.
        String type = bundle.getString(KEY_TYPE, "");
        switch (type) {
            case TYPE_SPACER: {
                Space space = new Space(context);
                // Width 1 and height from size mean the spacer adds only vertical space in the
                // vertical container.
                space.setLayoutParams(new LinearLayout.LayoutParams(1, bundle.getInt(KEY_SIZE)));
                return space;
            }
            case TYPE_IMAGE: {
                ImageView imageView = new ImageView(context);
                int size = bundle.getInt(KEY_SIZE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                imageView.setLayoutParams(params);
                Drawable drawable = loadAppResDrawable(context, bundle.getString(KEY_URI));
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
                return imageView;
            }
            case TYPE_TEXT: {
                TextView textView = new TextView(context);
                textView.setText(bundle.getString(KEY_TEXT));
                return textView;
            }
            default: {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Each child may itself be a container, so nesting is built by recursion to any
                // depth the bundles have.
                ArrayList<Bundle> children = bundle.getParcelableArrayList(KEY_CHILDREN);
                if (children != null) {
                    for (Bundle child : children) {
                        layout.addView(buildView(context, child));
                    }
                }
                return layout;
            }
        }
    }

    /** The drawable named by "appres://PACKAGE/drawable#ID", or null. */
    public static Drawable loadAppResDrawable(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            Uri parsed = Uri.parse(uri);
            String packageName = parsed.getAuthority();
            int id = Integer.parseInt(parsed.getFragment());
            // Resources of this app's own package come from context directly; any other package
            // goes through createPackageContext, which throws NameNotFoundException when it is not
            // installed.
            Context packageContext = TextUtils.equals(packageName, context.getPackageName())
                    ? context : context.createPackageContext(packageName, 0);
            return packageContext.getDrawable(id);
        } catch (Exception e) {
            // Any failure is logged and yields null, so buildView leaves an empty ImageView of the
            // given size.
            Logger.info(TAG, "cannot load " + uri + ": " + e);
            return null;
        }
    }
}
