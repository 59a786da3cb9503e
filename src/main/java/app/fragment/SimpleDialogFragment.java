/*
 * Shows a list of choices from the fragment arguments, with an optional title and message, for a
 * JavaScript web bridge. Tapping a row sends the row index to the WebBridge registered under the
 * given registry id, tagged with the "statusCallback" value, and then dismisses the dialog.
 * Dismissal removes that bridge from BridgeRegistry. Sending must happen before dismissing,
 * because the bridge is gone afterwards.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import bridge.BridgeRegistry;
import bridge.BridgeResult;
import bridge.WebBridge;
import dialog.BaseDialogFragment;
import modolabs.kurogo.application.KurogoApplication;
import ui.DismissOptions;
import util.Extensions;
import za.ac.up.m.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = SimpleDialogFragment.class.getSimpleName();

    /**
     * Set in onCreateDialog, so onItemClick and onDismiss see it only after the dialog has been
     * built.
     */
    public String registryId;

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle args = this.getArguments();
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_simple_dialog, null, false);
        ListView choices = view.findViewById(R.id.dlg_choices);
        FragmentActivity activity = this.getActivity();
        if(activity == null) {
            // A detached fragment falls back to the application's current activity for building
            // the dialog.
            activity = KurogoApplication.instance.currentActivity;
        }

        String title;
        String message;
        if(args != null) {
            // The choices are the string array stored under the TAG key. Without arguments no
            // adapter is set, and the list stays empty.
            choices.setAdapter(new ChoiceAdapter(this.getContext(), args.getStringArray(TAG)));
            title = args.getString("title");
            message = args.getString("message");
            this.registryId = args.getString("javaScriptWebBridgeRegistryId");
        } else {
            title = null;
            message = null;
        }

        choices.setOnItemClickListener(this);
        // The branches differ only in whether a title is set.
        if(title != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setView(view);
            return builder.create();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setView(view);
            return builder.create();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applyDefaults();
        this.setDialogTheme(R.style.AppTheme);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(this.registryId != null) {
            // Runs on every dismissal, including back and outside taps, so the bridge cannot
            // receive results after the dialog is gone.
            BridgeRegistry.bridges.remove(this.registryId);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject returnJSON = new JSONObject();
        try {
            // Positions start at zero, so the first choice sends {"button":0}.
            returnJSON.put("button", position);

            WebBridge bridge = null;
            if(this.registryId != null) {
                bridge = BridgeRegistry.bridges.get(this.registryId);
            }

            if(bridge != null && this.getArguments() != null) {
                // Bundle.getInt yields 0 when "statusCallback" is absent. No result is sent
                // without a registered bridge.
                bridge.sendResult(new BridgeResult(this.getArguments().getInt("statusCallback"), returnJSON, 4));
            }

            // Dismissal comes after sending, because onDismiss removes the bridge from the
            // registry.
            Extensions.dismiss(this, DismissOptions.Mode.DEFAULT);
        } catch (JSONException e) {

        }

    }

    public final class ChoiceAdapter extends ArrayAdapter<String> {
        public ChoiceAdapter(Context context, String[] items) {
            // Uses a platform layout that shows each string as one selectable text row.
            super(context, android.R.layout.simple_selectable_list_item, items);
        }
    }
}
