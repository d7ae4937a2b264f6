package com.lorretor.android.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * A local path in the app's cache directory for a remote file: the file name is the CRC64 of the
     * url (hex), a dash and the url's last path segment, so the same url always maps to the same file.
     * Names longer than maxLength keep the CRC and the end of the segment (its extension).
     */
    public static String createFilePathWithCRC(Context context, String url, int maxLength) {
        // The CRC covers the whole url, query included, so urls that differ only in their query
        // get different files.
        String crc = Long.toHexString(StringUtils.Crc64Long(url));
        String segment = url == null ? "" : url;
        int query = segment.indexOf('?');
        if (query >= 0) {
            segment = segment.substring(0, query);
        }
        // Only the text after the last slash is kept, and other characters become underscores: "a
        // b.png" gives "a_b.png".
        segment = segment.substring(segment.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");

        String name = segment.length() == 0 ? crc : crc + "-" + segment;
        if (name.length() > maxLength) {
            // With a 16-digit crc and maxLength 40, keep is 23 (16 + 1 + 23 = 40). At or below crc
            // length + 1, the name is the crc alone.
            int keep = Math.max(0, maxLength - crc.length() - 1);
            name = keep == 0 ? crc : crc + "-" + segment.substring(segment.length() - keep);
        }
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }
}
