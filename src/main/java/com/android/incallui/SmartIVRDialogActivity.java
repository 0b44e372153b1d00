/*
 * Lets the user name a shortcut for a path taken from an intent extra and store it through
 * VisualCallCenter. onCreate reads the path and switches audio to in-call mode with the
 * speakerphone off. onSave reads the typed name and fetches the current shortcut list: with fewer
 * than two entries it adds the new shortcut and finishes; with two or more it shows a dialog
 * listing the existing shortcuts, where a tap calls removeSelected, which finishes the activity.
 * onDiscard and onStop dismiss that dialog when it exists.
 */
package com.android.incallui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.incallui.util.VisualCallCenter;

import java.util.ArrayList;

public class SmartIVRDialogActivity extends Activity {

    private String text = null;
    private String path = null;
    private ListView list = null;
    /**
     * Intent extra key under which callers pass the shortcut path.
     */
    public static final String PATH = "shortcut_path";
    ArrayList<String> shortcutList = null;
    AlertDialog.Builder builder = null;
    AlertDialog di = null;
    CharSequence[] cs = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d("Alex SAMPLE SmartIVRDialogActivity:", "in On Create of dialog");
        setContentView(R.layout.dialog_message_area);
        Intent intent = getIntent();
        // This is null when the extra is absent, and it is passed unchanged to VCC_addShortcut.
        path = intent.getStringExtra(PATH);
        Log.d("Alex SAMPLE SmartIVRDialogActivity:", "path fetched from the SecInCallActivity is :"
                + path);

        // Switch audio to in-call mode with the speaker off
        AudioManager audioManager = (AudioManager) InCallApp.getInstance()
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Dismisses the replace dialog if one was built, then closes the activity without saving.
     */
    public void onDiscard(View v) {
        Log.d("Alex SAMPLE SmartIVRDialogActivity:", "in On Create of dialog");
        if (di != null) {
            this.di.dismiss();
        }
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Alex SAMPLE SmartIVRDialogActivity:", "in On Resume of dialog");
    }

    public void onSave(View v) {
        Log.d("Alex SAMPLE SmartIVRDialogActivity:", "in On Save of dialog");
        text = ((EditText) findViewById(R.id.shortcutname)).getText().toString();
        Log.d("Alex SAMPLE SmartIVRDialogActivity:", "text fetched is :" + text);
        shortcutList = VisualCallCenter.getInstance().VCC_getShortcutForDialog();
        // A null list is only logged; nothing is saved and the activity stays open.
        if (null == shortcutList) {
            Log.d("Alex SAMPLE SmartIVRDialogActivity:", "shortcutList == null");
        } else {
            // The array backs the dialog's adapter and is read again by the click listener for its
            // log line.
            cs = shortcutList.toArray(new CharSequence[shortcutList.size()]);
            Log.d("Alex SAMPLE SmartIVRDialogActivity:", "size of the shortcut list is :"
                    + shortcutList.size());

            // For example, a list of 2 or more shows the replace dialog, and a list of 1 adds the
            // new shortcut directly.
            if (shortcutList.size() >= 2) {
                Log.d("Alex SAMPLE SmartIVRDialogActivity:",
                        "inside if ... need to replace item show dialog ");
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(R.string.my_shortcuts);

                LayoutInflater inflater = getLayoutInflater();
                View v1 = inflater.inflate(R.layout.replace_dialog, null);
                list = (ListView) v1.findViewById(R.id.listView1);

                ArrayAdapter adapter = new ArrayAdapter<CharSequence>(this,
                        android.R.layout.simple_list_item_1, cs);
                list.setAdapter(adapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
                        Log.d("Alex SAMPLE SmartIVRDialogActivity:",
                                "going to remove item no clicked in the dialog" + position + " " + cs[position]);
                        removeSelected(position);

                    }
                });
                builder.setView(v1);
                di = builder.create();
                di.show();
            } else {
                VisualCallCenter api = VisualCallCenter.getInstance();
                Log.d("Alex SAMPLE SmartIVRDialogActivity:", "api.add_shortcut returned  :"
                        + api.VCC_addShortcut(text, path));
                this.finish();
            }
        }
    }
    @Override
    protected void onStop() {

        super.onStop();
        // Closes the replace dialog once the activity is no longer visible.
        if (di != null) {
            di.dismiss();
        }
    }

    /**
     * Gets the clicked position but only closes the activity.
     */
    public void removeSelected(int itemNo) {
        Log.d("Alex SAMPLE SmartIVRDialogActivity:", "inside removeSelected()  ");
        this.finish();

    }

}
