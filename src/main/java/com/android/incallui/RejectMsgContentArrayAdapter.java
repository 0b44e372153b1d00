package com.android.incallui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The quick-reply messages, one row each, in the given row layout (a TextView).
 */
public class RejectMsgContentArrayAdapter extends ArrayAdapter<String> {
    public RejectMsgContentArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
