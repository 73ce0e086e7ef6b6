/*
 * Runs an app update check with the Umeng update library and turns its result into UI. checkUpdate
 * configures the agent, installs a result listener and a download listener that both capture the
 * given context, and then starts the check; results arrive later through the listener. When an
 * update exists, builds on the Google channel get their own dialog that points to the store page,
 * and other builds get the library's dialog. The showMessage flag controls only the toasts for no
 * update, no Wi-Fi and timeout.
 */
package app.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.liulishuo.block.umeng.ChannelHelper;
import com.liulishuo.block.umeng.R;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateChecker {

    public static void checkUpdate(final Context context, final boolean showMessage) {

        // Allows the check on any network and turns off the library's own popup, so the listener
        // decides what to show.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);

        // The listener is set anew on each call, so the most recent call's context and showMessage
        // are the ones used.
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                // Status codes that have no case here are ignored.
                switch (updateStatus) {
                    case 0: // has update
                        // Store builds send the user to the store listing for this package. The
                        // break below skips the library dialog even if building the dialog failed.
                        if (ChannelHelper.getChannel(context) == ChannelHelper.Channel.Google) {
                            // Any exception while building or showing the dialog is caught, and
                            // the check then ends with no dialog shown.
                            try {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.update_google_title)
                                        .setMessage(R.string.update_google_message)
                                        .setPositiveButton(
                                                context.getString(R.string.positive),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // If no app can open the market URI,
                                                        // ActivityNotFoundException is caught and the click
                                                        // does nothing.
                                                        try {
                                                            Uri marketUri = Uri
                                                                    .parse("market://details?id=" + context.getPackageName());
                                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                                                    marketUri);
                                                            context.startActivity(marketIntent);
                                                        } catch (ActivityNotFoundException e) {
                                                        }
                                                    }

                                                }
                                        )
                                        .setNegativeButton(context.getString(R.string.negative),
                                                new DialogInterface.OnClickListener() {
                                                    // Cancel only dismisses the dialog.
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                    }
                                                })
                                        .show();
                            } catch (Exception e) {
                            }
                            break;
                        }
                        // Reached only for channels other than Google; the library shows its own
                        // dialog built from updateInfo.
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 1: // has no update
                        if (showMessage)
                            Toast.makeText(context,
                                    context.getString(R.string.update_nonew),
                                    Toast.LENGTH_SHORT).show();

                        break;
                    case 2: // none wifi
                        if (showMessage)
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.update_nowifi),
                                    Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        if (showMessage)
                            Toast.makeText(context,
                                    context.getString(R.string.update_expire),
                                    Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });


        // Progress updates are ignored. The user sees a long toast when the download starts and
        // another toast when it ends.
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadUpdate(int progress) {

            }

            @Override
            public void OnDownloadStart() {
                Toast.makeText(context,
                        context.getString(R.string.update_start), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void OnDownloadEnd(int retCode, String file) {
                // A return code of 1 counts as success and shows a short toast; any other code
                // shows the failure message as a long toast.
                if (retCode == 1) {
                    Toast.makeText(context,
                            context.getString(R.string.update_success),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.update_failed),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Called last, so both listeners are in place before any result comes back.
        UmengUpdateAgent.update(context);
    }
}
