/*
 * Feeds a list view one row for each conference participant and rebinds all rows every second so
 * the elapsed times advance. updateParticipants copies in the participant list and the
 * conference's separate permission; refreshCall swaps in a newer version of one call by id.
 * getView reads the contact cache for the name and photo and wires the separate and end buttons to
 * that row's call. The time ticks come from a main looper handler whose runnable reposts itself,
 * started and stopped by startCallTimer and stopCallTimer.
 */
package com.android.incallui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Call.Details;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.common.ContactPhotoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the conference manager: one a participant, with its name, number and time in the
 * call, a button to separate it (when the conference allows) and one to end it.
 */
public class ConferenceParticipantListAdapter extends BaseAdapter {
    private static final long CALL_TIME_UPDATE_INTERVAL_MS = 1000;

    private final ListView mListView;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ContactPhotoManager mContactPhotoManager;
    private final List<Call> mParticipants = new ArrayList<Call>();
    private boolean mParentCanSeparate;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run forces every visible row to be bound again, which recomputes its elapsed time, then
     * schedules the next run one second later; the chain runs until stopCallTimer removes it.
     */
    private final Runnable mUpdateCallTime = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            mHandler.postDelayed(this, CALL_TIME_UPDATE_INTERVAL_MS);
        }
    };

    public ConferenceParticipantListAdapter(ListView listView, Context context,
            LayoutInflater layoutInflater, ContactPhotoManager contactPhotoManager) {
        mListView = listView;
        mContext = context;
        mInflater = layoutInflater;
        mContactPhotoManager = contactPhotoManager;
    }

    public void updateParticipants(List<Call> participants, boolean parentCanSeparate) {
        // The list's contents are copied, so later changes to the caller's list do not reach the
        // rows; a null list leaves no rows.
        mParticipants.clear();
        if (participants != null) {
            mParticipants.addAll(participants);
        }
        mParentCanSeparate = parentCanSeparate;
        notifyDataSetChanged();
    }

    /**
     * Replaces the participant with the same id by the updated call.
     */
    public void refreshCall(Call call) {
        // Only the first participant with a matching id is replaced; when none matches nothing
        // changes and the rows are not redrawn.
        for (int i = 0; i < mParticipants.size(); i++) {
            if (mParticipants.get(i).getId().equals(call.getId())) {
                mParticipants.set(i, call);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void startCallTimer() {
        // Removing first keeps at most one pending tick; unlike CallTimer, the first refresh comes
        // one second later, not at once.
        mHandler.removeCallbacks(mUpdateCallTime);
        mHandler.postDelayed(mUpdateCallTime, CALL_TIME_UPDATE_INTERVAL_MS);
    }

    public void stopCallTimer() {
        mHandler.removeCallbacks(mUpdateCallTime);
    }

    @Override
    public int getCount() {
        return mParticipants.size();
    }

    @Override
    public Call getItem(int position) {
        return mParticipants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot, not a call, and shifts when
        // participants change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every view and click listener below is set again to
        // drop the previous call's data.
        View row = convertView != null ? convertView
                : mInflater.inflate(R.layout.caller_in_conference, parent, false);
        final Call call = mParticipants.get(position);
        ContactInfoCache.ContactCacheEntry entry =
                ContactInfoCache.getInstance(mContext).getInfo(call.getId());
        String name = entry != null && !TextUtils.isEmpty(entry.namePrimary)
                ? entry.namePrimary : call.getNumber();

        ((TextView) row.findViewById(R.id.conferenceCallerName)).setText(name);
        ((TextView) row.findViewById(R.id.conferenceCallerNumber)).setText(
                TextUtils.equals(name, call.getNumber()) ? null : call.getNumber());
        // A call with no connect time shows no duration; otherwise whole seconds since connect are
        // formatted, e.g. 3725 s as 1:02:05.
        long connectTime = call.getConnectTimeMillis();
        ((TextView) row.findViewById(R.id.conferenceCallState)).setText(connectTime > 0
                ? DateUtils.formatElapsedTime((System.currentTimeMillis() - connectTime) / 1000)
                : null);
        ImageView photo = (ImageView) row.findViewById(R.id.callerPhoto);
        // The contact photo is loaded through the photo manager only when the cache has a photo
        // uri; other rows get the fixed conference image.
        if (entry != null && entry.displayPhotoUri != null) {
            mContactPhotoManager.loadDirectoryPhoto(photo, entry.displayPhotoUri, false, true,
                    new ContactPhotoManager.DefaultImageRequest(name, call.getNumber(), true));
        } else {
            photo.setImageResource(R.drawable.voicecall_multiparty_single_img);
        }

        View separate = row.findViewById(R.id.conferenceCallerSeparate);
        // The separate button shows only when both the conference and this participant's call
        // allow separating.
        boolean canSeparate = mParentCanSeparate
                && call.getTelecomCall().getDetails().can(Details.CAPABILITY_SEPARATE_FROM_CONFERENCE);
        separate.setVisibility(canSeparate ? View.VISIBLE : View.GONE);
        separate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(ConferenceParticipantListAdapter.this, "separate " + call.getId());
                // Separating goes straight to the platform call, while ending below goes through
                // TelecomAdapter by call id.
                call.getTelecomCall().splitFromConference();
            }
        });
        row.findViewById(R.id.conferenceCallerDisconnect).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(ConferenceParticipantListAdapter.this, "end " + call.getId());
                        TelecomAdapter.getInstance().disconnectCall(call.getId());
                    }
                });
        return row;
    }
}
