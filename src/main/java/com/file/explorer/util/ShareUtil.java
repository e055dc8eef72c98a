package com.file.explorer.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.file.explorer.datastructs.IFileObject;
import com.mopub.mobileads.R;

/**
 * Shares a file with other apps.
 */
public class ShareUtil {

    /**
     * Offers the file through an ACTION_SEND chooser.
     */
    public static void shareAttachment(Context context, IFileObject file) {
        String name = file.getName();
        // The extension is taken after the last dot: "a.tar.gz" gives "gz".
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        // A file Uri built from the absolute path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file.getAbsolutePath())));
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_messge));
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.share_title)));
    }
}
