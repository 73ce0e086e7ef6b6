/*
 * Shows an about screen with version text and a list of app entries that stays hidden until the
 * first entry is added. onCreate must run first, because addAppItem and setAboutInfo use the views
 * it sets up. Each added entry opens that app's store page when tapped.
 */
package com.liulishuo.block.config.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.block.config.R;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import app.core.AppUtils;

public class AboutActivity extends BaseFragmentActivity {

  private ViewGroup rootView;
  private ViewGroup appsContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.setting_about);
    // Used only as the parent whose layout params the inflated entries take.
    rootView = (ViewGroup) findViewById(R.id.setting_about_root);

    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    appsContainer = (ViewGroup) findViewById(R.id.setting_about_apps_root);
    // Starts hidden, so the section appears only after addAppItem is called at least once.
    appsContainer.setVisibility(View.GONE);

    TextView versionText = (TextView) this.findViewById(R.id.config_about_version);
    versionText.setText("v" + AppUtils.getAppVersionName(this));
  }

  public void addAppItem(Drawable icon, String title, String subTitle, final String packageName) {
    appsContainer.setVisibility(View.VISIBLE);
    // Inflated with attachToRoot false, so it takes rootView's layout params without being
    // attached there. It is added to appsContainer below.
    ViewGroup appViewGroup =
            (ViewGroup) LayoutInflater.from(this).inflate(R.layout.setting_about_apps, rootView, false);
    ((ImageView) appViewGroup.findViewById(R.id.config_about_app_icon)).setImageDrawable(icon);
    ((TextView) appViewGroup.findViewById(R.id.config_about_app_title)).setText(title);
    ((TextView) appViewGroup.findViewById(R.id.config_about_app_subtitle)).setText(subTitle);

    appViewGroup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // A market URI asks a store app to show the package's details page. If no app handles
          // it, the exception is swallowed and the tap does nothing.
          Uri uri = Uri.parse("market://details?id=" + packageName);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          AboutActivity.this.currentActivity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {

        }

      }
    });

    appsContainer.addView(appViewGroup);

  }

  /**
   * Must be called after onCreate, which sets the layout these header views come from.
   */
  public void setAboutInfo(Drawable icon, String title, String subTitle, String desc,
                           String footerTitle) {
    ((ImageView) findViewById(R.id.config_about_icon)).setImageDrawable(icon);
    ((TextView) findViewById(R.id.config_about_app_title)).setText(title);
    ((TextView) findViewById(R.id.config_about_app_subtitle)).setText(subTitle);
    ((TextView) findViewById(R.id.config_about_app_desc)).setText(desc);

    ((TextView) findViewById(R.id.config_about_footer_title)).setText(footerTitle);
  }
}
