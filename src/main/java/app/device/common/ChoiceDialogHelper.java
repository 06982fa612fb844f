/*
 * Shows a single-choice list dialog with a checkbox and reports the result to a ChoiceListener
 * only when the user confirms. The list's click handler and the confirm button share a one-element
 * array that holds the currently selected row, so confirm reads whatever row was last tapped.
 * Cancel never calls the listener and only records a click event with StatTracker.
 */
package app.device.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import app.appcompat.R;
import app.stat.StatTracker;
import com.xiaomi.finddevice.FindDeviceResources;
import miuix.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class ChoiceDialogHelper {
    public static void onItemSelected(int[] selected, AdapterView parent, View v, int pos, long id) {
        // Only records the tapped position; nothing is reported until the confirm button reads it.
        selected[0] = pos;
    }

    public static void onConfirm(ChoiceListener listener, int[] selected, CheckBox checkBox,
                          DialogInterface dialog, int which) {
        // If no row was tapped, selected[0] still holds the initial index, so confirming unchanged
        // reports that index, e.g. 2 if the dialog opened on 2.
        listener.onChoiceChanged(selected[0], checkBox.isChecked());
    }

    public static void onCancel(Context context, DialogInterface dialog, int which) {
        Map<String, Object> params = new HashMap<>();
        // The tracked value is the localized cancel label, so it varies with the device language.
        params.put("click_element", context.getString(
                FindDeviceResources.StringRes.map_button_cancel));
        StatTracker.getInstance().trackClick("click_route_dialog_on_detail", params);
    }

    public static void showChoiceDialog(Context context, String[] choices, int selected,
                                 ChoiceListener listener) {
        View layout = LayoutInflater.from(context).inflate(
                FindDeviceResources.Layout.map_choice_dialog, null);
        ListView listView = layout.findViewById(FindDeviceResources.Id.listView);
        CheckBox checkBox = layout.findViewById(FindDeviceResources.Id.checkbox);
        // show choice
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.miuix_appcompat_select_dialog_singlechoice, choices);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Checks the initial row so the shown radio state matches state[0] before any tap.
        listView.setItemChecked(selected, true);
        // A one-element array lets both lambdas share and update the selection, since captured
        // locals must be effectively final.
        int[] state = {selected};
        listView.setOnItemClickListener((parent, v, pos, id)
                -> ChoiceDialogHelper.onItemSelected(state, parent, v, pos, id));
        new AlertDialog.Builder(context)
                .setView(layout)
                .setTitle(FindDeviceResources.StringRes.map_dialog_title)
                .setHapticFeedbackEnabled(true)
                .setPositiveButton(FindDeviceResources.StringRes.map_button_confirm,
                        (dialog, which) -> ChoiceDialogHelper.onConfirm(
                                listener, state, checkBox, dialog, which))
                .setNegativeButton(FindDeviceResources.StringRes.map_button_cancel,
                        (dialog, which) -> ChoiceDialogHelper.onCancel(context, dialog, which))
                .create()
                .show();
    }

    public interface ChoiceListener {
        /**
         * remind is the checkbox state at the moment of confirming.
         */
        void onChoiceChanged(int index, boolean remind);
    }
}
