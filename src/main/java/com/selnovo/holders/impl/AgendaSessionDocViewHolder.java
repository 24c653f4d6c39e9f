/*
 * Renders one attached-file row for an agenda session from either a Document or a Video. Both
 * paths convert the byte size to megabytes, show it with the file name, and pick an icon from the
 * MIME type. The views are found once in the constructor. A null item returns without changes, so
 * the row keeps whatever it showed before.
 */
package com.selnovo.holders.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.R;
import com.selnovo.models.db.Document;
import com.selnovo.models.db.Video;

public class AgendaSessionDocViewHolder extends BaseViewHolder {


    private TextView fileName;
    private TextView fileSize;
    private ImageView docIcon;

    public AgendaSessionDocViewHolder(View rootView) {
        super(rootView);

        initViews();

    }

    private void initViews() {
        fileName = (TextView) rootView.findViewById(R.id.file_name);
        fileSize = (TextView) rootView.findViewById(R.id.file_size);
        docIcon = (ImageView) rootView.findViewById(R.id.doc_img);
    }

    public void setData(Document doc) {
        if (doc != null) {
            // The float cast applies to the size before dividing, so the divisions keep fractions.
            // Dividing by 1024 twice turns bytes into megabytes: 1572864 bytes gives 1.5, shown as
            // "1.500 MB".
            float b = (float) doc.getSize() / 1024 / 1024;

            // Limit to three decimal points
            String c = String.format("%.3f", b) + " MB";
            fileSize.setText(c);
            fileName.setText(doc.getName());
            setDocIcon(doc.getMimeType());
        }
    }

    /**
     * Same formatting as setData, applied to a Video's size, name and MIME type.
     */
    public void setVideoData(Video vid) {
        if (vid != null) {
            float b = (float) vid.getSize() / 1024 / 1024;

            String c = String.format("%.3f", b) + " MB";

            fileSize.setText(c);
            fileName.setText(vid.getName());
            setDocIcon(vid.getMimeType());
        }

    }

    /**
     * Matching ignores case. A null or unrecognized type keeps the Word icon default, so the image
     * is replaced on every call and a reused row does not keep the previous file's icon.
     */
    private void setDocIcon(String mimeType) {

        int iconResId = R.drawable.ic_msword;
        if (mimeType != null) {
            if (mimeType.equalsIgnoreCase("video/quicktime")) {
                iconResId = R.drawable.ic_mov;
            } else if (mimeType.equalsIgnoreCase("application/mp4") || mimeType.equalsIgnoreCase("video/mp4")) {
                iconResId = R.drawable.ic_mp4;
            } else if (mimeType.equalsIgnoreCase("application/msword")) {
                iconResId = R.drawable.ic_msword;
            } else if (mimeType.equalsIgnoreCase("video/mpeg")) {
                iconResId = R.drawable.ic_mpeg;
            } else if (mimeType.equalsIgnoreCase("application/pdf")) {
                iconResId = R.drawable.ic_pdf;
            } else if (mimeType.equalsIgnoreCase("audio/wav")) {
                iconResId = R.drawable.ic_wav;
            } else if (mimeType.equalsIgnoreCase("image/jpeg")) {
                iconResId = R.drawable.ic_jpeg;
            } else if (mimeType.equalsIgnoreCase("image/png")) {
                iconResId = R.drawable.ic_png;
            } else if (mimeType.equalsIgnoreCase("application/mspowerpoint")) {
                iconResId = R.drawable.ic_ppt;
            } else if (mimeType.equalsIgnoreCase("image/gif")) {
                iconResId = R.drawable.ic_gif;
            }
        }

        docIcon.setImageResource(iconResId);
    }

}
