package com.liulishuo.babel.chinese.activity;

import android.os.Bundle;

import com.liulishuo.babel.chinese.R;

public class AboutActivity extends com.liulishuo.block.config.activity.AboutActivity{
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setAboutInfo(getResources().getDrawable(R.drawable.app_launcher),
                "中文声韵通", "Voxora Mandarin",
                "“Voxora Mandarin” is produced by the Voxora team in " +
                        "collaboration with Confucius Institute. With this app learning " +
                        "Chinese is like playing a game.\n" +
                        "We leverage intelligent, real-time scoring algorithms and game-like" +
                        " challenges to help you truly master Chinese tones and " +
                        "pronunciation. Weekly content updates will keep you coming back for" +
                        " more and our systematic courses will keep you on track with your " +
                        "learning. Soon you’ll be speaking Chinese fluently!", "Copyright@2014,Voxora.\nAll Rights Reserved.");
        // Each entry takes an icon, a display name, a tagline and the package name of the app it
        // points to.
        addAppItem(getResources().getDrawable(R.drawable.ic_lls), "英文声韵通", "Can't stop practicing English", "com.liulishuo.engzo");
        addAppItem(getResources().getDrawable(R.drawable.ic_speaking), "SoundCoach", "My English Pronunciation Coach", "com.liulishuo.chipstone");
    }
}
