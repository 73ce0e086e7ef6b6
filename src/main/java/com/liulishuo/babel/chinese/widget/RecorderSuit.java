/*
 * A record button that inflates a small or regular layout based on an XML attribute and switches
 * between a normal background and a recording background with a volume ring. setRecordingState
 * changes views only when the state actually changes, and entering recording resets the volume
 * level. setVolumeNumByPower maps a volume to ring progress on a 0–360 scale that decays
 * gradually; setAvatar reveals and loads an avatar image.
 */
package com.liulishuo.babel.chinese.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.uicontrol.widget.RoundImageView;
import com.liulishuo.block.uicontrol.widget.RoundProgressBar;

public class RecorderSuit extends RelativeLayout {
    /**
     * Starts true so that the setRecordingState(false) call at the end of the constructor takes
     * the stopping branch and hides the recording views; otherwise the guard would skip it.
     */
    private boolean isRecording = true;
    private boolean avatarSet = false;
    private boolean showNormalBg = true;

    private float volumeLevel = 0;

    private View normalBgView;
    private View recordBgView;
    private RoundImageView avatarImage;
    private View avatarBgView;
    private RoundProgressBar recordRoundBar;

    public RecorderSuit(Context context) {
        this(context, null);
    }

    public RecorderSuit(Context context, AttributeSet attrs) {
        super(context, attrs);

        boolean smallSize = false;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Record);
            // first attribute selects the small layout, second the normal background
            smallSize = ta.getBoolean(R.styleable.Record_isSmall, false);
            showNormalBg = ta.getBoolean(R.styleable.Record_showNormalBg, true);
            ta.recycle();
        }

        if (smallSize) {
            LayoutInflater.from(context).inflate(R.layout.recorder_s, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.recorder, this, true);
        }

        normalBgView = findViewById(R.id.normal_bg_view);
        recordBgView = findViewById(R.id.record_bg_view);
        avatarImage = (RoundImageView) findViewById(R.id.avatar_image);
        avatarBgView = findViewById(R.id.avatar_bg_imageview);
        recordRoundBar = (RoundProgressBar) findViewById(R.id.record_roundBar);

        // Matches the ×360 scaling in setVolumeNumByPower, so a volume level of 1.0 fills the
        // ring.
        recordRoundBar.setMax(360);

        avatarImage.setVisibility(View.GONE);
        avatarBgView.setVisibility(View.GONE);

        // With showNormalBg false the normal background stays hidden in every state, because
        // setRecordingState checks the flag before showing it.
        if(!showNormalBg){
            normalBgView.setVisibility(View.GONE);
        }

        setRecordingState(false);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecordingState(boolean recording) {
        // Repeated calls with the same state do nothing, so the volume level is not reset in the
        // middle of a recording.
        if (recording && !isRecording) {
            normalBgView.setVisibility(View.GONE);
            recordBgView.setVisibility(View.VISIBLE);
            recordRoundBar.setVisibility(View.VISIBLE);

            volumeLevel = 0;
            setVolumeNumByPower(0f);

            isRecording = true;
        } else if (!recording && isRecording) {
            if (showNormalBg){
                normalBgView.setVisibility(View.VISIBLE);
            }
            recordBgView.setVisibility(View.GONE);
            recordRoundBar.setVisibility(View.GONE);

            isRecording = false;
        }
    }

    public RoundImageView getAvatarView(){
        return avatarImage;
    }

    /**
     * Makes the avatar and its background visible, then loads the URL through ImageLoader.
     */
    public void setAvatar(String avatarUrl){
        if (!avatarSet){
            avatarImage.setVisibility(View.VISIBLE);
            avatarBgView.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(avatarUrl, avatarImage);
    }


    /**
     * The level rises at once but falls by at most 0.05 per call, and the first reading after a
     * reset is capped at 0.3. For example, from level 0 a volume of 0.8 becomes 0.3, giving
     * progress 108; a following call with 0.1 gives max(0.1, 0.25) = 0.25, giving progress 90.
     */
    public void setVolumeNumByPower(float volume) {
        if (volumeLevel <= 0 && volume > 0.3f) {
            volume = 0.3f;
        }
        volumeLevel = Math.max(volume, volumeLevel - 0.05f);

        int progress = (int) (volumeLevel * 360.0f);
        recordRoundBar.setProgress(progress);
    }
}
