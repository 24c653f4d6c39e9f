// Stand-in for SiliCompressor (com.iceteck:silicompressor): no transcoder here, so
// compressVideo copies the video unchanged into the destination folder (as VIDEO_<time>.mp4) and
// returns the new file's path.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class SiliCompressor {
    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context);
    }

    /**
     * @param videoContentUri a file: or content: URI of the video
     * @param destinationDir  the folder that receives the result (made if missing)
     * @return the path of the written file
     */
    public String compressVideo(Uri videoContentUri, String destinationDir) throws URISyntaxException {
        File folder = new File(destinationDir);
        folder.mkdirs();
        File out = new File(folder, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = open(videoContentUri); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not copy " + videoContentUri + " to " + out, e);
        }
        return out.getAbsolutePath();
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No content at " + uri);
        }
        return in;
    }
}
