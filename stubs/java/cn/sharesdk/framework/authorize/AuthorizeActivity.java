package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.sharesdk.framework.TitleLayout;

/**
 * Stand-in for ShareSDK's authorize page, which no registry serves: a title bar over an empty page
 * (no SNS to sign in to here). It hosts the AuthorizeAdapter that the manifest names in this activity's
 * meta-data "AuthorizeAdapter", for the platform named by the extra "platform".
 */
public class AuthorizeActivity extends Activity {
    private AuthorizeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleLayout title = new TitleLayout(this);
        root.addView(title);
        setContentView(root);
        try {
            String name = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
                    .metaData.getString("AuthorizeAdapter");
            adapter = (AuthorizeAdapter) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no AuthorizeAdapter in the manifest", e);
        }
        adapter.activity = this;
        adapter.titleLayout = title;
        adapter.platformName = getIntent().getStringExtra("platform");
        adapter.onCreate();
    }

    @Override
    protected void onDestroy() {
        adapter.onDestroy();
        super.onDestroy();
    }
}
