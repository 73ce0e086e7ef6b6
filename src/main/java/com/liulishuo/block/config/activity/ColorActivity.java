/*
 * Lets the user pick between two color themes, grade 1 and grade 2, and keeps the check marks,
 * description text and preview image in step with ThemeManager. Theme 2 selects the second set,
 * and any other value is treated as the first. Both click handlers write the theme first and then
 * read it back to pick the description.
 */
package com.liulishuo.block.config.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.block.config.R;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import app.core.ThemeManager;

public class ColorActivity extends BaseFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.setting_color);

    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    final TextView descTextView = (TextView) findViewById(R.id.config_colour_desc);

    // Both descriptions are parsed from HTML once and reused by the handlers rather than being
    // parsed on each tap.
    final Spanned descGrade1 = Html.fromHtml(getString(R.string.config_colour_desc_1));
    final Spanned descGrade2 = Html.fromHtml(getString(R.string.config_colour_desc_2));
    descTextView.setText(ThemeManager.getInstance().getTheme() == 2 ? descGrade2: descGrade1);

    final ImageView colorImage = (ImageView) findViewById(R.id.config_color_image);
    // The initial state mirrors the stored theme, so the marks and preview are correct before any
    // tap.
    if (ThemeManager.getInstance().getTheme() == 2) {
      findViewById(R.id.config_colour_1_mark).setVisibility(View.GONE);
      findViewById(R.id.config_colour_2_mark).setVisibility(View.VISIBLE);
      colorImage.setImageDrawable(getColorDrawable(2));
    }
    else {
      findViewById(R.id.config_colour_1_mark).setVisibility(View.VISIBLE);
      findViewById(R.id.config_colour_2_mark).setVisibility(View.GONE);
      colorImage.setImageDrawable(getColorDrawable(1));
    }

    findViewById(R.id.config_colour_1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        findViewById(R.id.config_colour_1_mark).setVisibility(View.VISIBLE);
        findViewById(R.id.config_colour_2_mark).setVisibility(View.GONE);
        ThemeManager.getInstance().setTheme(1);

        // The description follows whatever getTheme returns after the write, not the value just
        // passed in.
        descTextView.setText(ThemeManager.getInstance().getTheme() == 2 ? descGrade2: descGrade1);
        colorImage.setImageDrawable(getColorDrawable(1));
      }
    });

    findViewById(R.id.config_colour_2).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        findViewById(R.id.config_colour_1_mark).setVisibility(View.GONE);
        findViewById(R.id.config_colour_2_mark).setVisibility(View.VISIBLE);
        ThemeManager.getInstance().setTheme(2);

        descTextView.setText(ThemeManager.getInstance().getTheme() == 2 ? descGrade2: descGrade1);
        colorImage.setImageDrawable(getColorDrawable(2));
      }
    });
  }

  protected Drawable getColorDrawable(int grade) {
    // Returns a ColorDrawable with color 0, which is fully transparent. Being protected, it can be
    // overridden to supply a preview for each grade.
    return new ColorDrawable(0);
  }
}
