// Stand-in for the miuix UI library class miuix.appcompat.app.AlertDialog (and its Builder), built on
// android.app.AlertDialog, which needs only the framework's resources. The Builder has the
// android.app.AlertDialog.Builder method names, and the library's own options that the code sets;
// AlertDialogBuilder adds the list choices, shown in an android.widget.ListView.
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    /** The message view. */
    public TextView getMessageView() {
        return findViewById(android.R.id.message);
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence message;
        int iconId;
        Drawable icon;
        int iconWidth;
        int iconHeight;
        View view;
        boolean cancelable = true;
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;
        CharSequence neutralText;
        DialogInterface.OnClickListener neutralListener;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
        DialogInterface.OnKeyListener onKeyListener;
        final List<CharSequence> extraTexts = new ArrayList<>();
        final List<DialogInterface.OnClickListener> extraListeners = new ArrayList<>();
        final List<Integer> extraWhich = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Adds a button to the list under the message; a click reports which and closes the dialog. */
        public Builder addExtraButton(CharSequence text, DialogInterface.OnClickListener listener, int which) {
            extraTexts.add(text);
            extraListeners.add(listener);
            extraWhich.add(which);
            return this;
        }

        /** Options of the library (buttons stacked, haptic feedback); the stand-in does not change with them. */
        public Builder setButtonForceVertical(boolean flag) {
            return this;
        }

        public Builder setHapticFeedbackEnabled(boolean flag) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** Shows the icon at the given size in pixels. */
        public Builder setIconSize(int width, int height) {
            this.iconWidth = width;
            this.iconHeight = height;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            neutralText = context.getText(textId);
            neutralListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            onKeyListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        AlertDialog newDialog() {
            return new AlertDialog(context);
        }

        public AlertDialog create() {
            final AlertDialog dialog = newDialog();
            apply(dialog);
            return dialog;
        }

        void apply(final AlertDialog dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            Drawable shown = icon != null ? icon : (iconId != 0 ? context.getDrawable(iconId) : null);
            if (shown != null && iconWidth > 0 && iconHeight > 0) {
                android.graphics.drawable.LayerDrawable sized = new android.graphics.drawable.LayerDrawable(new Drawable[]{shown});
                sized.setLayerSize(0, iconWidth, iconHeight);
                shown = sized;
            }
            if (shown != null) {
                dialog.setIcon(shown);
            }
            View content = view;
            if (!extraTexts.isEmpty()) {
                LinearLayout list = new LinearLayout(context);
                list.setOrientation(LinearLayout.VERTICAL);
                if (content != null) {
                    list.addView(content);
                }
                for (int i = 0; i < extraTexts.size(); i++) {
                    final DialogInterface.OnClickListener listener = extraListeners.get(i);
                    final int which = extraWhich.get(i);
                    Button button = new Button(context);
                    button.setText(extraTexts.get(i));
                    button.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    });
                    list.addView(button);
                }
                content = list;
            }
            if (content != null) {
                dialog.setView(content);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            dialog.setOnKeyListener(onKeyListener);
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }

    /** The builder with list choices (plain items, one choice, several choices). */
    public static class AlertDialogBuilder extends Builder {
        private static final int LIST_ITEMS = 1;
        private static final int LIST_SINGLE = 2;
        private static final int LIST_MULTI = 3;

        private int listMode;
        private ListAdapter adapter;
        private int checkedItem = -1;
        private boolean[] checkedItems;
        private Cursor cursor;
        private String isCheckedColumn;
        private DialogInterface.OnClickListener itemListener;
        private DialogInterface.OnMultiChoiceClickListener multiListener;
        private AdapterView.OnItemSelectedListener itemSelectedListener;
        private View customTitle;
        private int viewLayoutResId;

        public AlertDialogBuilder(Context context) {
            super(context);
        }

        private AlertDialogBuilder list(int mode, ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.listMode = mode;
            this.adapter = adapter;
            this.itemListener = listener;
            return this;
        }

        private ArrayAdapter<CharSequence> textAdapter(CharSequence[] items, int layout) {
            return new ArrayAdapter<>(context, layout, android.R.id.text1, items);
        }

        public AlertDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return list(LIST_ITEMS, textAdapter(items, android.R.layout.simple_list_item_1), listener);
        }

        public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            return list(LIST_ITEMS, adapter, listener);
        }

        public AlertDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
            return list(LIST_ITEMS, cursorAdapter(cursor, labelColumn, android.R.layout.simple_list_item_1), listener);
        }

        private ListAdapter cursorAdapter(Cursor cursor, String labelColumn, int layout) {
            return new SimpleCursorAdapter(context, layout, cursor,
                    new String[] {labelColumn}, new int[] {android.R.id.text1}, 0);
        }

        public AlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(textAdapter(items, android.R.layout.simple_list_item_single_choice), checkedItem, listener);
        }

        public AlertDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(cursorAdapter(cursor, labelColumn, android.R.layout.simple_list_item_single_choice), checkedItem, listener);
        }

        public AlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            this.checkedItem = checkedItem;
            return list(LIST_SINGLE, adapter, listener);
        }

        public AlertDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            return setMultiChoiceItems(context.getResources().getTextArray(itemsId), checkedItems, listener);
        }

        public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            this.checkedItems = checkedItems;
            this.multiListener = listener;
            return list(LIST_MULTI, textAdapter(items, android.R.layout.simple_list_item_multiple_choice), null);
        }

        public AlertDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
            this.cursor = cursor;
            this.isCheckedColumn = isCheckedColumn;
            this.multiListener = listener;
            return list(LIST_MULTI, cursorAdapter(cursor, labelColumn, android.R.layout.simple_list_item_multiple_choice), null);
        }

        public AlertDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            this.itemSelectedListener = listener;
            return this;
        }

        public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public AlertDialogBuilder setCustomTitle(View customTitleView) {
            this.customTitle = customTitleView;
            return this;
        }

        public AlertDialogBuilder setIconAttribute(int attrId) {
            TypedValue out = new TypedValue();
            context.getTheme().resolveAttribute(attrId, out, true);
            setIcon(out.resourceId);
            return this;
        }

        public AlertDialogBuilder setView(int layoutResId) {
            this.viewLayoutResId = layoutResId;
            return this;
        }

        @Override
        void apply(final AlertDialog dialog) {
            if (view == null && viewLayoutResId != 0) {
                view = LayoutInflater.from(context).inflate(viewLayoutResId, null);
            }
            super.apply(dialog);
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            }
            if (adapter == null) {
                return;
            }
            final ListView listView = new ListView(context);
            listView.setAdapter(adapter);
            if (listMode == LIST_SINGLE) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) {
                    listView.setItemChecked(checkedItem, true);
                }
            } else if (listMode == LIST_MULTI) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                if (checkedItems != null) {
                    for (int i = 0; i < checkedItems.length; i++) {
                        listView.setItemChecked(i, checkedItems[i]);
                    }
                } else if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndexOrThrow(isCheckedColumn);
                    int i = 0;
                    do {
                        listView.setItemChecked(i++, cursor.getInt(column) == 1);
                    } while (cursor.moveToNext());
                }
            }
            listView.setOnItemClickListener((parent, v, position, id) -> {
                if (listMode == LIST_MULTI) {
                    boolean checked = listView.isItemChecked(position);
                    if (checkedItems != null && position < checkedItems.length) {
                        checkedItems[position] = checked;
                    }
                    if (multiListener != null) {
                        multiListener.onClick(dialog, position, checked);
                    }
                    return;
                }
                if (itemListener != null) {
                    itemListener.onClick(dialog, position);
                }
                if (listMode == LIST_ITEMS) {
                    dialog.dismiss();
                }
            });
            if (itemSelectedListener != null) {
                listView.setOnItemSelectedListener(itemSelectedListener);
            }
            dialog.setView(listView);
        }
    }
}
