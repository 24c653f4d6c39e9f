/*
 * Supplies the page images of one PDF to a list, with one row for each page from 0 to pageCount -
 * 1. Each page bitmap is fetched from DataSingleton under a key built from the file's base name
 * and the page index, so the pages must already be stored there under that scheme. getItem and
 * getView both use the same lookup.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnovo.R;
import com.selnovo.singletons.DataSingleton;

import org.apache.commons.io.FilenameUtils;

/**
 * Adapter showing the rendered page images of a single PDF
 *
 */
public class PdfViewerAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * Fixed at construction, so the row count does not change if more pages are stored later.
     */
    private int pageCount;
    private String fileName;

    public PdfViewerAdapter(Context ctx, int pageCount, String fileName) {
        this.ctx = ctx;
        this.pageCount = pageCount;
        this.fileName = fileName;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        return DataSingleton.getInstance().getPdfBitmaps(getFileNameOfPage(fileName, position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when none is recycled; otherwise it reuses the holder kept in the
        // view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.pdf_viewer_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A page missing from DataSingleton clears the ImageView.
        Bitmap bmp = DataSingleton.getInstance().getPdfBitmaps(getFileNameOfPage(fileName, position));
        if (bmp != null) {
            holder.image.setImageBitmap(bmp);
        } else {
            holder.image.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Example: fileName "docs/guide.pdf" and page 2 give "guide_page_2.png"; getBaseName drops
     * both the folder and the extension, and page numbers start at 0 because they are list
     * positions.
     */
    private String getFileNameOfPage(String fileName, int pageNo) {
        return FilenameUtils.getBaseName(fileName) + "_page_" + Integer.toString(pageNo) + ".png";
    }

    private static class ViewHolder {
        ImageView image;
    }
}
