/*
 * Checks that SendEmail starts a chooser wrapping an ACTION_SEND intent. The file goes in as
 * EXTRA_STREAM when a path is given, and no stream is added for an empty path.
 */
package com.cysavo.core.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.cysavo.SdkTestBase;
import com.cysavo.casual.api;

import java.io.File;

import org.junit.Test;

public class SendEmailTest extends SdkTestBase {
    private Intent mail(String path) {
        api.SendEmail(path);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void sendEmailStartsMailChooserWithAttachment() {
        File log = new File(activity.getFilesDir(), "log.txt");
        // The expected stream is a file Uri built from the path. The file is never created, yet
        // the extra is still set.
        assertEquals(Uri.fromFile(log), mail(log.getPath()).getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(mail("").hasExtra(Intent.EXTRA_STREAM));
    }
}
