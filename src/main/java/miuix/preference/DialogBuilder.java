/*
 * Lets code that expects AppCompat's AlertDialog.Builder drive a miuix AlertDialogBuilder instead.
 * Each overridden setter forwards its arguments unchanged to the wrapped builder held in the
 * builder field and then returns this wrapper. Fluent chains therefore stay on the AppCompat type
 * while the title, message, buttons, items and listeners accumulate in the wrapped builder. The
 * overrides never write to the superclass's own settings, so the dialog has to be built from the
 * wrapped builder.
 */
package miuix.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;

import miuix.appcompat.app.AlertDialog;

/**
 * Subclassing makes an instance assignable wherever the AppCompat builder type is required; the
 * superclass part is constructed with a context and theme, but none of the overrides below pass
 * values to it.
 */
public class DialogBuilder extends androidx.appcompat.app.AlertDialog.Builder {
    /**
     * Must be non-null before any setter runs, since every override dereferences it; being public
     * it can be swapped between calls, after which only later settings reach the new builder.
     */
    public AlertDialog.AlertDialogBuilder builder;

    /**
     * Passes theme 0, which AppCompat's builder treats as a request to resolve the default alert
     * dialog theme from the context.
     */
    public DialogBuilder(Context context, AlertDialog.AlertDialogBuilder builder) {
        this(context, 0, builder);
    }

    /**
     * The theme only configures the superclass instance; the wrapped builder keeps whatever
     * context and theme it was created with.
     */
    public DialogBuilder(Context context, int themeResId, AlertDialog.AlertDialogBuilder builder) {
        super(context, themeResId);
        this.builder = builder;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setIcon(@Nullable Drawable icon) {
        // The wrapped builder's own return value is discarded; returning this keeps a chain such
        // as setIcon(d).setTitle(t) on the wrapper, so each later call is forwarded too.
        builder.setIcon(icon);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setIcon(int iconId) {
        // The resource id is forwarded unresolved; any lookup against resources happens in the
        // wrapped builder.
        builder.setIcon(iconId);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        // Items and the click listener pass through as given; this wrapper keeps no copy of
        // either.
        builder.setItems(itemsId, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setMessage(@Nullable CharSequence message) {
        // A null message is forwarded as is, leaving its handling to the wrapped builder.
        builder.setMessage(message);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        // The checkedItems array is passed by reference with no copy made here.
        builder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        builder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The wrapper holds no button state, so a repeated call simply forwards again and any
        // replacement rule belongs to the wrapped builder.
        builder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Forwarded on its own, independent of the positive and negative button calls.
        builder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        // The cursor, its label column and the preselected position go through together; this
        // wrapper neither reads nor closes the cursor.
        builder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setTitle(@Nullable CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setView(View view) {
        builder.setView(view);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setView(int layoutResId) {
        builder.setView(layoutResId);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        // Adapter-backed variant of the single-choice list; the adapter and checked position are
        // forwarded untouched.
        builder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        // Adapter and listener are both forwarded; the wrapper adds no click handling of its own.
        builder.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setCancelable(boolean cancelable) {
        // Only the wrapped builder records the cancelable flag; the superclass keeps its default.
        builder.setCancelable(cancelable);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener,
                                     String labelColumn) {
        // Arguments arrive in AppCompat's order (cursor, listener, labelColumn) and are forwarded
        // in that same order.
        builder.setCursor(cursor, listener, labelColumn);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setCustomTitle(@Nullable View customTitleView) {
        // A null custom title view is forwarded as is.
        builder.setCustomTitle(customTitleView);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setIconAttribute(int attrId) {
        // The value is a theme attribute id, not a drawable id, and is passed on for the wrapped
        // builder to resolve.
        builder.setIconAttribute(attrId);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Listeners set here and in the next few overrides are stored only by the wrapped builder.
        builder.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        builder.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        builder.setOnItemSelectedListener(onItemSelectedListener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        builder.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public androidx.appcompat.app.AlertDialog.Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
                                               DialogInterface.OnMultiChoiceClickListener listener) {
        // Both column names are forwarded verbatim; the cursor is not inspected or closed here.
        builder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }
}
