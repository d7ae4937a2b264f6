/*
 * Parts are kept as Part records in a list and streamed in one pass by writeTo. The boundary is
 * made once per instance, so the header from getContentType only matches the body that same
 * instance writes. Each part goes out as a delimiter line, its headers, a blank line, its bytes
 * and a CRLF.
 */
package com.lorretor.android.volley;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body: string and file parts, written in the order added. The part added with
 * last = true closes the body. Files are read when the body is written.
 */
public class SimpleMultipartEntity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    /**
     * Four dashes plus the 32 hex digits of a random UUID with its own dashes removed.
     */
    private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final List<Part> mParts = new ArrayList<Part>();

    private static class Part {
        String name;
        String value;
        File file;
        /**
         * When true, writeTo writes the closing boundary line right after this part's body.
         */
        boolean last;
    }

    public void addPart(String name, String value, boolean last) {
        Part part = new Part();
        part.name = name;
        part.value = value;
        part.last = last;
        mParts.add(part);
    }

    /**
     * The value stays null, so writeTo takes the file branch; the file is not opened before then.
     */
    public void addPart(String name, File file, boolean last) {
        Part part = new Part();
        part.name = name;
        part.file = file;
        part.last = last;
        mParts.add(part);
    }

    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    /**
     * Throws IOException when a file part can't be read.
     */
    public void writeTo(OutputStream out) throws IOException {
        for (Part part : mParts) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(mBoundary).append(CRLF);
            // The line is left open here: a file part adds its filename before the CRLF, while a
            // string part ends it at once.
            head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.file != null) {
                head.append("; filename=\"").append(part.file.getName()).append('"').append(CRLF);
                head.append("Content-Type: application/octet-stream").append(CRLF);
                head.append("Content-Transfer-Encoding: binary").append(CRLF);
            } else {
                head.append(CRLF);
                head.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
            }
            // A blank line separates the part's headers from its body.
            head.append(CRLF);
            out.write(head.toString().getBytes(UTF_8));

            if (part.file != null) {
                // A missing file throws here, after its header is already written; finally closes
                // the stream even when a read or write fails.
                InputStream in = new FileInputStream(part.file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
            } else if (part.value != null) {
                out.write(part.value.getBytes(UTF_8));
            }
            out.write(CRLF.getBytes(UTF_8));

            if (part.last) {
                out.write(("--" + mBoundary + "--" + CRLF).getBytes(UTF_8));
            }
        }
    }
}
