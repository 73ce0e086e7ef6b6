/*
 * A round play control that shows either a plain button background or a user avatar with a mask,
 * and reflects playback through an icon, a background color and a ring progress bar. setUserMode
 * picks which of these elements are visible, and setStatus then changes visibility, color and icon
 * according to both that mode and the play status. setProgress and setProgressMax pass values
 * straight to the ring bar. After construction the view is in non-user mode, with the avatar
 * hidden and the button background shown.
 */
package com.liulishuo.babel.chinese.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.ImageLoaderHelper;
import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.media.MediaController;
import com.liulishuo.block.uicontrol.widget.RoundImageView;
import com.liulishuo.block.uicontrol.widget.RoundProgressBar;

public class PlayerSuit extends RelativeLayout {
    /**
     * Read only by setStatus to choose its branch; changing the mode does not re-apply the last
     * status, so setStatus must be called again afterwards.
     */
    private boolean userMode;

    private RoundImageView avatarImage;
    private View avatarMask;
    private View playerBtnBg;
    private ImageView playerBtn;
    private RoundProgressBar roundBar;


    public PlayerSuit(Context context) {
        this(context, null);
    }

    public PlayerSuit(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching to this layout makes the inflated children direct children, which the
        // findViewById lookups below rely on.
        LayoutInflater.from(context).inflate(R.layout.player, this, true);

        avatarImage = (RoundImageView) findViewById(R.id.avatar_image);
        avatarImage.setVisibility(GONE);
        avatarMask = findViewById(R.id.avatarMask_view);
        avatarMask.setVisibility(GONE);
        playerBtnBg = findViewById(R.id.player_btn_bg);
        playerBtn = (ImageView) findViewById(R.id.player_btn);
        roundBar = (RoundProgressBar) findViewById(R.id.player_roundBar);

        // The stroke width comes from the RoundProgressBar styleable, so it can be set on this
        // view in XML; if it is absent, getDimension returns the raw default of 2 pixels. The
        // TypedArray must be recycled only after it has been read.
        TypedArray props = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // stroke width attribute of RoundProgressBar
        float roudBarStrokeWidth = props.getDimension(R.styleable.RoundProgressBar_roundWidth, 2);
        props.recycle();

        roundBar.setPaintWidth(roudBarStrokeWidth);

        // setUserMode(false) runs last, so it hides the avatar and mask again and makes the button
        // background visible.
        init();
    }

    private void init() {
        setUserMode(false);
    }

    public void setAvatarImage(String url) {
        // default_avatar is passed as the fallback image; the avatar is visible only in user mode.
        ImageLoaderHelper.getInstance().displayImage(avatarImage, url, R.drawable.default_avatar);
    }

    /**
     * Only the avatar, mask and button background are toggled here; the ring bar and icon keep
     * their state until the next setStatus.
     */
    public void setUserMode(boolean userMode) {
        this.userMode = userMode;
        avatarImage.setVisibility(userMode ? View.VISIBLE : View.GONE);
        avatarMask.setVisibility(userMode ? VISIBLE : View.GONE);
        playerBtnBg.setVisibility(userMode ? View.GONE : View.VISIBLE);
    }

    public void setProgress(int progress) {
        roundBar.setProgress(progress);
    }

    public void setProgressMax(int max) {
        roundBar.setMax(max);
    }

    /**
     * Started shows the ring and the pause icon, and any status other than Started or Paused hides
     * the ring and resets it to 0. In user mode the button background appears only for Started or
     * Paused, so otherwise the avatar shows through; outside user mode it stays visible and only
     * its color changes.
     */
    public void setStatus(MediaController.PlayStatus playStatus) {
        if (userMode) {
            switch (playStatus) {
                case Started:
                    roundBar.setVisibility(View.VISIBLE);
                    playerBtnBg.setVisibility(View.VISIBLE);
                    playerBtnBg.setBackgroundColor(Color.parseColor("#4fcb19"));
                    playerBtn.setImageResource(R.drawable.video_pause);
                    break;

                // The ring bar's visibility is left as it was, so after Started the progress ring
                // stays on screen while paused.
                case Paused:
                    playerBtnBg.setVisibility(View.VISIBLE);
                    playerBtnBg.setBackgroundColor(Color.parseColor("#4fcb19"));
                    playerBtn.setImageResource(R.drawable.video_play);
                    break;

                default:
                    roundBar.setVisibility(View.GONE);
                    roundBar.setProgress(0);
                    playerBtnBg.setVisibility(View.GONE);
                    playerBtn.setImageResource(R.drawable.video_play);
                    break;
            }
        }
        else {
            switch (playStatus) {
                case Started:
                    roundBar.setVisibility(View.VISIBLE);
                    playerBtnBg.setBackgroundColor(Color.parseColor("#4fcb19"));
                    playerBtn.setImageResource(R.drawable.video_pause);
                    break;

                case Paused:
                    playerBtnBg.setBackgroundColor(Color.parseColor("#4fcb19"));
                    playerBtn.setImageResource(R.drawable.video_play);
                    break;

                default:
                    // Clearing progress here means the next Started begins from an empty ring.
                    roundBar.setVisibility(View.GONE);
                    roundBar.setProgress(0);
                    playerBtnBg.setBackgroundColor(Color.parseColor("#4c4c4c"));
                    playerBtn.setImageResource(R.drawable.video_play);
                    break;
            }
        }
    }
}
