package com.cysavo.core.os;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.cysavo.core.util.Util;

import java.io.File;

public class OSHelper {
    /**
     * Opens the system's mail chooser with the file at attachmentPath attached; an empty path
     * attaches nothing.
     */
    public static void sendEmail(Activity activity, String attachmentPath) {
        // Android 7+ refuses a file Uri that leaves the app under the default VM policy, and there
        // is no FileProvider without androidx, so a policy without that check is set first.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (!Util.isNullOrEmpty(attachmentPath)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
        }
        activity.startActivity(Intent.createChooser(intent, "Send email"));
    }
}
