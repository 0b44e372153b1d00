/*
 * Shows a popup with a seek bar that reads and sets the volume of the in-call audio stream through
 * AudioManager. The constructor applies a theme to the context, and init inflates the layout and
 * builds the tint lists. showBelow works out a position and calls showAtLocation, which refreshes
 * the bar from the current stream volume in updateUI and queues a 3-second auto-hide message. Bar
 * positions run one above stream levels, so the drag listener subtracts one before writing, and
 * each drag restarts the hide timer. increaseVolume and decreaseVolume step the stream directly
 * through the clamping in setVolume.
 */
package com.android.incallui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.SoundEffect;
import com.android.incallui.wrapper.ReflectUtil;

import java.lang.reflect.Method;

public class VolumeSeekBar extends PopupWindow {

    private AudioManager mAudioManager;
    private TextView mVolumeIndex;
    private SeekBar mVolumeSeekBar;
    private Context mContext;

    /**
     * True from a showAtLocation that actually shows the popup until the next dismiss; read
     * through isOpen.
     */
    private boolean mIsOpen = false;

    /**
     * Message code for the auto-hide; queued with a delay of HIDE_VOLUME_BAR_DELAY milliseconds
     * and removed by dismiss.
     */
    private final int HIDE_VOLUME_BAR = 101;
    private final int HIDE_VOLUME_BAR_DELAY = 3000;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the popup; the only message it acts on hides the popup.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_VOLUME_BAR:
                    dismiss();
                    mHandler.removeMessages(HIDE_VOLUME_BAR);
                    break;
                default:
                    Log.w(this, "mHandler: unexpected message: " + msg);
                    break;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mVolumeSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only touch changes act; programmatic setProgress calls, including the one below,
            // report fromUser false and pass through without writing the volume.
            if (fromUser && mVolumeSeekBar != null && mVolumeIndex != null) {
                if (CallList.getInstance().hasLiveCallToDisplay()) {
                    // Bar positions are one above stream levels (see updateUI). Example with a
                    // stream maximum of 7 and a bar maximum of 8: dragging to 8 gives level 7, to
                    // 3 gives level 2, and to 0 stays at level 0.
                    if (progress > 0) {
                        progress = progress - 1;
                    }

                    // Position 0 does not stay on the bar; it snaps back to 1, which shows as the
                    // lowest step while the stream is set to 0.
                    if (mVolumeSeekBar.getProgress() == 0) {
                        Log.d(this,"Set force progress level 1 for call volume");
                        mVolumeSeekBar.setProgress(1);
                    }

                    final int stream = AudioUtils.getAudioStream();
                    // Each drag restarts the 3-second hide timer, so the popup stays open while
                    // the user keeps adjusting.
                    mHandler.removeMessages(HIDE_VOLUME_BAR);
                    mHandler.sendEmptyMessageDelayed(HIDE_VOLUME_BAR, HIDE_VOLUME_BAR_DELAY);
                    // Skips the write and the tint change when the level is unchanged, e.g. drag
                    // positions 0 and 1 both map to level 0.
                    if (mAudioManager.getStreamVolume(stream) != progress) {
                        Log.d(this,"Touch setting volume level : " + progress);
                        mAudioManager.setStreamVolume(stream, progress, 0);
                        // The overlap tint marks only the top level, and only while the
                        // extra-volume effect is on; any lower level restores the default tint.
                        if(SoundEffect.isExtraVolOn() && (progress == mAudioManager.getStreamMaxVolume(stream))){
                            mVolumeSeekBar.setProgressTintList(OVERLAP_ACTIVATED_COLOR);
                            mVolumeSeekBar.setThumbTintList(OVERLAP_ACTIVATED_COLOR);
                        } else {
                            mVolumeSeekBar.setProgressTintList(DEFAULT_ACTIVATED_COLOR);
                            mVolumeSeekBar.setThumbTintList(DEFAULT_ACTIVATED_COLOR);
                        }
                    }

                    // Shows the bar position, so the label reads one above the stream level.
                    mVolumeIndex.setText(String.format("%d", mVolumeSeekBar.getProgress()));
                }
            }
        }
    };

    /**
     * A single empty state set matches every view state, so the color applies whatever state the
     * bar is in.
     */
    private ColorStateList colorToColorStateList(int color) {
        int[][] states = new int[][] {
            new int[0]
        };
        ColorStateList colorStateList = new ColorStateList(
                states, new int[] {color});
        return colorStateList;
    }
    private ColorStateList DEFAULT_ACTIVATED_COLOR;
    private ColorStateList OVERLAP_ACTIVATED_COLOR;

    public VolumeSeekBar(Context context) {
        this(context, null);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The themed wrapper must be assigned before init, which inflates views, reads resources
        // and gets the audio service through it.
        mContext = new ContextThemeWrapper(context, R.style.SecInCallPopupMenuStyle);
        init();
        Log.d(this, "create...");
    }

    private int getAudioMode() {
        return AudioModeProvider.getInstance().getAudioMode();
    }

    private int getSupportedAudio() {
        return AudioModeProvider.getInstance().getSupportedModes();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

        // The default layout is inflated first and replaced when multi-window mode is shown; if a
        // layout lacks volumeSeekBar or volumeText, the null checks in updateUI and the listener
        // skip all their work.
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.sec_tablet_volume_seek_bar, null);
        if (UiAdapter.getInstance().isShowMultiWindowMode()) {
            root = (ViewGroup) inflater.inflate(
                    R.layout.sec_tablet_volume_seek_bar_mw, null);
        }
        setContentView(root);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.sec_tablet_volume_popup_background));
        setElevation(4.0f);

        mVolumeSeekBar = (SeekBar) root.findViewById(R.id.volumeSeekBar);
        if (mVolumeSeekBar != null) {
            ReflectUtil.invoke(mVolumeSeekBar, ReflectUtil.getMethod(SeekBar.class, "semSetMode", int.class), 3);
            mVolumeSeekBar.setOnSeekBarChangeListener(mVolumeSeekBarChangeListener);
            // Initial maximum from this class's getAudioStream; updateUI replaces it with the
            // offset maximum from AudioUtils each time the popup is shown through showAtLocation.
            mVolumeSeekBar.setMax(mAudioManager.getStreamMaxVolume(getAudioStream()));
            ReflectUtil.invoke(mVolumeSeekBar,
                    ReflectUtil.getMethod(SeekBar.class, "semSetFluidEnabled", boolean.class), true);
        }

        mVolumeIndex = (TextView) root.findViewById(R.id.volumeText);

        // Built last; the listener and updateUI read these, so they stay null until init finishes.
        DEFAULT_ACTIVATED_COLOR = colorToColorStateList(
                mContext.getResources().getColor(R.color.tw_thumb_color_control_activated));
        OVERLAP_ACTIVATED_COLOR = colorToColorStateList(mContext.getResources()
                    .getColor(R.color.tw_progress_color_overlap_activated));
    }

    /**
     * True when every bit of audioMode is set in the current mode. Example: mode 6 with mask 2
     * gives 6 & 2 = 2, so true; mode 4 gives 0, so false.
     */
    private boolean isAudio(int audioMode) {
        return audioMode == (getAudioMode() & audioMode);
    }

    /**
     * Same bit test, made against the mask of supported modes.
     */
    private boolean isSupported(int audioMode) {
        return audioMode == (getSupportedAudio() & audioMode);
    }

    /**
     * Clamps progress to the range 0 to the stream maximum before writing it with flags 0. Example
     * with maximum 7: 8 becomes 7 and -1 becomes 0.
     */
    private void setVolume(int audioStream, int progress) {
        final int audioMaxStream = mAudioManager.getStreamMaxVolume(audioStream);
        if (progress < 1) {
            Log.d(this,"Set force progress level 1 for call volume");
            progress = 0;
        } else if (progress > audioMaxStream) {
            Log.d(this,"Set force progress level max for call volume");
            progress = audioMaxStream;
        }
        mAudioManager.setStreamVolume(audioStream, progress, 0);
    }

    private void updateUI() {
        if (mVolumeSeekBar != null && mVolumeIndex != null) {
            final int stream = AudioUtils.getAudioStream();
            // Both values are offset by one, so bar position 1 stands for stream level 0. Example:
            // level 3 of maximum 7 sets max 8 and position 4, and the label shows 4.
            int volumeValue = mAudioManager.getStreamVolume(stream) + 1;
            int maxValue = mAudioManager.getStreamMaxVolume(stream) + 1;
            mVolumeSeekBar.setMax(maxValue);
            mVolumeSeekBar.setProgress(volumeValue);
            mVolumeSeekBar.invalidate();
            // Same tint rule as the listener, here comparing the offset values.
            if (SoundEffect.isExtraVolOn() && volumeValue == maxValue) {
                mVolumeSeekBar.setProgressTintList(OVERLAP_ACTIVATED_COLOR);
                mVolumeSeekBar.setThumbTintList(OVERLAP_ACTIVATED_COLOR);
            } else {
                mVolumeSeekBar.setProgressTintList(DEFAULT_ACTIVATED_COLOR);
                mVolumeSeekBar.setThumbTintList(DEFAULT_ACTIVATED_COLOR);
            }
            mVolumeIndex.setText(String.format("%d", mVolumeSeekBar.getProgress()));
        }
    }

    /**
     * Reads the current level and lets setVolume clamp the step, so at level 0 the written level
     * stays 0.
     */
    public void decreaseVolume() {
        final int stream = AudioUtils.getAudioStream();
        int volumeValue = mAudioManager.getStreamVolume(stream);
        setVolume(stream, volumeValue - 1);
    }

    @Override
    public void dismiss() {
        // Clears the flag and any pending hide before the window closes, so a hide message queued
        // before this dismiss cannot close a later showing early.
        mIsOpen = false;
        mHandler.removeMessages(HIDE_VOLUME_BAR);
        super.dismiss();
    }

    public int getAudioStream() {
        // The reflected stream lookup is used only when mode bit 2 is both supported and current;
        // a missing method or a reflective failure falls back to the voice-call stream.
        if (isSupported(2) && isAudio(2)) {
            Method getStreamType = ReflectUtil.getMethod(AudioManager.class, "semGetStreamType", int.class);
            try {
                // Invoked with a null receiver, so the method is called as a static one.
                return getStreamType != null ? (Integer) getStreamType.invoke(null, 4)
                        : AudioManager.STREAM_VOICE_CALL;
            } catch (ReflectiveOperationException e) {
                return AudioManager.STREAM_VOICE_CALL;
            }
        } else {
            return AudioManager.STREAM_VOICE_CALL;
        }
    }

    /**
     * Mirror of decreaseVolume; at the stream maximum, setVolume clamps the step back to the
     * maximum.
     */
    public void increaseVolume() {
        final int stream = AudioUtils.getAudioStream();
        int volumeValue = mAudioManager.getStreamVolume(stream);
        setVolume(stream, volumeValue + 1);
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // While the all-sound-off setting is on, the popup is not shown and mIsOpen is left
        // unchanged; only a STREAM_MUSIC adjustment with ADJUST_SAME is issued.
        if(InCallUISystemDB.isSystemSettingAllSoundOff()){
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_SAME, 0);
        } else {
            // Refreshes the bar and queues the hide message before the window appears.
            updateUI();
            mHandler.removeMessages(HIDE_VOLUME_BAR);
            mHandler.sendEmptyMessageDelayed(HIDE_VOLUME_BAR, HIDE_VOLUME_BAR_DELAY);
            mIsOpen = true;
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    public void showBelow(View anchor, View root) {
        // Does nothing if either view is null.
        if (anchor != null && root != null) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Centers the popup horizontally under the anchor's bottom edge. Example: an anchor at
            // x 100 with width 200 and a popup 300 wide give xpos 200 and xOffset 50. Measured
            // sizes are used, so the anchor must already have been measured.
            float xpos = location[0] + anchor.getMeasuredWidth() / 2.0f;
            float ypos = location[1] + anchor.getMeasuredHeight();

            int xOffset = (int) (xpos - mContext.getResources()
                    .getDimension(R.dimen.tablet_volume_seekbar_width) / 2.0f);
            int yOffset = (int) ypos;
            showAtLocation(root, Gravity.NO_GRAVITY, xOffset, yOffset);
        }
    }
}
