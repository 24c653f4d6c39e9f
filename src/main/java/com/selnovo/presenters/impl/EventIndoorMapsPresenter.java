/*
 * Loads indoor map records from Firebase and turns a chosen map file into something the view can
 * show. getData queues GetDataRunnable, whose callback takes one result, tags each IndoorMap with
 * its Firebase key, keeps only the maps for the view's current page and pushes them to the view.
 * downloadMap resolves the URL to a local HCFile. For a PDF, RenderPdfPagesRunnable renders each
 * uncached page to a bitmap, saves it as a PNG, records it in the database and hands the bitmaps
 * to DataSingleton before opening the viewer. The maps field is shared between the callback and
 * setIndoorMapId.
 */
package com.selnovo.presenters.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.selnovo.HCApplication;
import com.selnovo.managers.file.DataBaseManager;
import com.selnovo.managers.file.DataManager;
import com.selnovo.managers.file.FileManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.HCFile;
import com.selnovo.models.db.IndoorMap;
import com.selnovo.models.db.Page;
import com.selnovo.presenters.interfaces.IEventIndoorMapsPresenter;
import com.selnovo.singletons.DataSingleton;
import com.selnovo.views.IEventIndoorMapsView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class EventIndoorMapsPresenter implements IEventIndoorMapsPresenter {

    private IEventIndoorMapsView view;
    /**
     * Latest Firebase result keyed by record key; replaced wholesale on each non-null result and
     * then narrowed to the current page.
     */
    private HashMap<String, IndoorMap> maps;

    public EventIndoorMapsPresenter(IEventIndoorMapsView view) {
        this.view = view;
        maps = new HashMap<>();
    }


    @Override
    public void getData() {
        HCApplication.addTaskToExecutor(new GetDataRunnable());
    }

    @Override
    public void downloadMap(String fileUrl) {
        HCApplication.addTaskToExecutor(new DownloadFileRunnable(fileUrl));

    }

    /**
     * Copies each key into its IndoorMap's id. When the view has a page, it then replaces the
     * contents of the given map with only the entries whose pageId equals the page id, ignoring
     * case. With no page, every entry is kept with its id set. The argument is changed in place,
     * which is how the caller sees the result.
     */
    private void setIndoorMapId(HashMap<String, IndoorMap> maps) {
        HashMap<String, IndoorMap> mapsSelected = new HashMap<>();
        Page page = view.getPage();
        for (String key : maps.keySet()) {
            IndoorMap indoorMap = maps.get(key);
            indoorMap.setId(key);
            if (page != null && indoorMap.getPageId().equalsIgnoreCase(page.getId()))
                mapsSelected.put(key, indoorMap);
        }
        if (page != null) {
            maps.clear();
            maps.putAll(mapsSelected);
        }


    }

    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getIndoorMaps(), new GetDataCallback(), IndoorMap.class);


        }


        private class GetDataCallback implements IFirebaseManager.OnItemsResultCallback<IndoorMap> {

            FireBaseManager firebaseManager = FireBaseManager.getInstance();

            @Override
            public void onItemsResult(HashMap<String, IndoorMap> items) {
                // Unsubscribing on the first callback makes this a one-time read rather than a
                // live listener. A null result leaves the earlier maps and the view as they were.
                firebaseManager.unSubscribe(firebaseManager.getPathManager().getIndoorMaps());

                if (items == null)
                    return;

                maps.clear();
                maps.putAll(items);
                setIndoorMapId(maps);
                // The view receives a new ArrayList built from the map values rather than the
                // map's own values collection.
                view.updateData(new ArrayList<>(maps.values()));

            }

            @Override
            public void onFailure() {
                // Failure only ends the subscription; the view is not told.
                firebaseManager.unSubscribe(firebaseManager.getPathManager().getIndoorMaps());
            }

        }

    }

    private class DownloadFileRunnable implements Runnable {
        private String fileUrl;

        public DownloadFileRunnable(String fileUrl) {

            this.fileUrl = fileUrl;
        }

        @Override
        public void run() {
            DataManager dataManager = new DataManager(view.getContext());
            HCFile hcFile = dataManager.getHCFile(fileUrl);
            // The suffix test is case-sensitive and is made on the URL. A .pdf URL is rendered
            // from the local copy's URI; anything else, including .PDF, goes to the viewer as the
            // URL itself.
            if (fileUrl.endsWith(".pdf"))
                renderPdfPages(hcFile.getUri());
            else
                view.showViewer(fileUrl);

        }


    }

    /**
     * Queues rendering on the executor. The argument must be a local file path, since it is opened
     * through java.io.File.
     */
    public void renderPdfPages(String fileUrl) {
        HCApplication.addTaskToExecutor(new RenderPdfPagesRunnable(fileUrl));

    }

    private class RenderPdfPagesRunnable implements Runnable {

        private String filePath;

        public RenderPdfPagesRunnable(String filePath) {

            this.filePath = filePath;
        }

        @Override
        public void run() {

            // Only pages not already cached in DataSingleton come back, so a repeat render of the
            // same file can yield an empty map.
            Map<String, Bitmap> pdfBitmaps = renderPdfToBitmaps(filePath);
            DataBaseManager dataBaseManager = new DataBaseManager(view.getContext());
            for (String key : pdfBitmaps.keySet()) {
                // Each page is saved under its key, e.g. floor_page_0.png. The database record
                // takes the saved path as both origin link and URI, and the key without .png as
                // its name, e.g. floor_page_0.
                String path = FileManager.saveBitmapToFile(view.getContext(), pdfBitmaps.get(key), key);
                HCFile hcFile = new HCFile();
                hcFile.setOriginLink(path);
                hcFile.setExtension("png");
                hcFile.setNameFile(key.replace(".png", ""));
                hcFile.setUri(path);
                hcFile.setCreatedAt(System.currentTimeMillis());

                dataBaseManager.insertNewFile(hcFile);

            }


            // The map handed over holds only the pages rendered in this run.
            DataSingleton.getInstance().setPdfBitmaps(pdfBitmaps);

            // The viewer gets the PDF path, not the PNG paths, and is opened even when no page was
            // rendered or the render failed.
            view.showViewer(filePath);
        }

        /**
         * Renders pages of PDF to a bitmaps
         *
         * @param filePath PDF file for render
         * @return page Bitmaps
         */
        private Map<String, Bitmap> renderPdfToBitmaps(String filePath) {
            PdfRenderer renderer = null;

            ParcelFileDescriptor parcelFileDescriptor = null;
            File mFile = new File(filePath);
            Map<String, Bitmap> bitmaps = new HashMap<>();

            // Below Lollipop no PdfRenderer is available, so an empty map is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    try {
                        parcelFileDescriptor = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        renderer = new PdfRenderer(parcelFileDescriptor);
                        String ex = null;

                        for (int e = 0; e < renderer.getPageCount(); e++) {

                            // Keys are the base name, _page_, the page index and .png:
                            // /data/floor.pdf page 2 gives floor_page_2.png. The same key is used
                            // for the cache lookup and for the saved file.
                            ex = getFileNameOfPage(filePath, e);
                            if (DataSingleton.getInstance().getPdfBitmaps(ex) == null) {
                                //add bitmap
                                PdfRenderer.Page page = renderer.openPage(e);
                                // PdfRenderer renders only into ARGB_8888 bitmaps, 4 bytes per
                                // pixel.
                                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                                // The destination rectangle covers the whole bitmap and the
                                // identity matrix applies no scaling, so the image has the page's
                                // own width and height.
                                page.render(bitmap, new Rect(0, 0, page.getWidth(), page.getHeight()), new Matrix(), PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                // The page is closed before the next openPage, as PdfRenderer
                                // allows only one open page at a time.
                                page.close();
                                bitmaps.put(ex, bitmap);
                            }

                        }

                        if (parcelFileDescriptor != null)
                            parcelFileDescriptor.close();

                    } catch (IOException ioException) {
                        // An IOException stops the loop; pages rendered before it stay in the
                        // returned map.
                        ioException.printStackTrace();
                    }
                } finally {

                    // Closing PdfRenderer also closes the descriptor it was given. The descriptor
                    // is closed directly here only when the renderer was never built.
                    if (renderer != null) {
                        renderer.close();
                    } else if (parcelFileDescriptor != null) {
                        try {
                            parcelFileDescriptor.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                }
            }

            return bitmaps;

        }

        /**
         * FilenameUtils.getBaseName drops the directories and the last extension before the page
         * suffix is appended.
         */
        private String getFileNameOfPage(String filePath, int e) {
            String ex;
            ex = FilenameUtils.getBaseName(filePath);
            ex = ex + "_page_" + Integer.toString(e) + ".png";
            return ex;


        }


    }
}
