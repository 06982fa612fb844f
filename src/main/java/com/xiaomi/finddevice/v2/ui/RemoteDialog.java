/*
 * Builds a Bundle that describes a dialog, holding a title, a content view tree and one positive
 * button, and starts it as an activity in another package. The title, view and positiveButton
 * setters all write into one shared Bundle. show then copies that Bundle into the Intent extras,
 * so only values set before show are sent. The static factories build view nodes: each holds name,
 * type and value strings and a "layout" sub-bundle, text and column nodes also carry a "property"
 * sub-bundle, and columns nest child nodes under "views".
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.account.remoteui.IRemoteDialogCallback;
import com.xiaomi.account.remoteui.RemoteDialogCallback;

import java.util.ArrayList;

/**
 * @noinspection unused
 */
public class RemoteDialog {
    private final Bundle data = new Bundle();
    private IRemoteDialogCallback callback;

    /**
     * Bundle keys overwrite, so calling this again replaces the earlier title; the same holds for
     * view and positiveButton.
     */
    public void title(String title) {
        data.putString("title", title);
    }

    /**
     * The given Bundle is usually built with the static factories below, often with a column node
     * at the root.
     */
    public void view(Bundle contentView) {
        data.putBundle("contentView", contentView);
    }

    public void positiveButton(final String name, final String text) {
        data.putString("positiveButtonName", name);
        data.putString("positiveButtonText", text);
    }

    public void show(Context context) {
        Intent intent = new Intent("com.xiaomi.account.action.REMOTE_DIALOG_ACTIVITY");
        intent.setPackage("com.xiaomi.account");
        intent.putExtras(data);
        // The callback is wrapped and attached only when one is set; otherwise the dialog is
        // started with no callback extra.
        if (callback != null) {
            intent.putExtra("callback", new RemoteDialogCallback(callback));
        }
        // NEW_TASK lets show work from a non-Activity context; together with MULTIPLE_TASK, each
        // call opens its own task instead of reusing an existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    private static Bundle newBundle(String name, String text, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("type", type);
        bundle.putString("value", text);
        return bundle;
    }

    /**
     * Only non-null dimensions are written, so an all-null call still attaches an empty layout
     * bundle to the node.
     */
    private static Bundle newLayoutBundle(Integer width, Integer height, Float weight) {
        Bundle bundle = new Bundle();
        if (width != null) {
            bundle.putInt("width", width);
        }
        if (height != null) {
            bundle.putInt("height", height);
        }
        if (weight != null) {
            bundle.putFloat("weight", weight);
        }
        return bundle;
    }

    /**
     * The text goes under "value" with type "text". The property bundle is always attached, even
     * when all three properties are null and it is empty.
     */
    public static Bundle newText(String name, String text, Integer width, Integer height, Float weight, Boolean alignCenter, Integer textColor, Float textSizePx) {
        Bundle bundle = newBundle(name, text, "text");
        bundle.putBundle("layout", newLayoutBundle(width, height, weight));

        Bundle propBundle = new Bundle();
        if (alignCenter != null) {
            propBundle.putBoolean("alignCenter", alignCenter);
        }
        if (textColor != null) {
            propBundle.putInt("textColor", textColor);
        }
        if (textSizePx != null) {
            propBundle.putFloat("textSizePx", textSizePx);
        }
        bundle.putBundle("property", propBundle);
        return bundle;
    }

    /**
     * The Base64 string is stored as the node's value. Image nodes get only a layout bundle and no
     * property bundle.
     */
    public static Bundle newImage(String name, String base64, Integer width, Integer height, Float weight) {
        Bundle bundle = newBundle(name, base64, "image");
        bundle.putBundle("layout", newLayoutBundle(width, height, weight));

        return bundle;
    }

    public static Bundle newSpace(String name, String text, Integer width, Integer height, Float weight) {
        Bundle bundle = newBundle(name, text, "space");
        bundle.putBundle("layout", newLayoutBundle(width, height, weight));
        return bundle;
    }

    /**
     * The child nodes are stored as a parcelable list under property/"views". With null views the
     * property bundle is still attached but empty.
     */
    public static Bundle newColumn(String name, String text, Integer width, Integer height, Float weight, ArrayList<Bundle> views) {
        Bundle bundle = newBundle(name, text, "column");
        bundle.putBundle("layout", newLayoutBundle(width, height, weight));

        Bundle propBundle = new Bundle();
        if (views != null) {
            propBundle.putParcelableArrayList("views", views);
        }
        bundle.putBundle("property", propBundle);
        return bundle;
    }
}
