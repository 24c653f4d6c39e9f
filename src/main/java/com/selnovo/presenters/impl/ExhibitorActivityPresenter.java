/*
 * Presents a single exhibitor's screen. getData registers this object for configuration and live
 * polling events, then queues a runnable that subscribes through FireBaseManager to the exhibitor
 * record and to the whole documents collection. The callbacks push the exhibitor, and only the
 * documents tied to it, to the view; colour scheme and poll events are passed straight through.
 * downloadDocument resolves a document's file off the caller thread and asks the view to open it.
 * The exhibitorId field is shared between setup and release, so getData must run before release
 * for the unsubscribe paths to match.
 */
package com.selnovo.presenters.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.file.DataManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.HCFile;
import com.selnovo.models.db.Document;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.presenters.interfaces.IExhibitorActivityPresenter;
import com.selnovo.singletons.DataSingleton;
import com.selnovo.views.IExhibitorActivityView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

public class ExhibitorActivityPresenter implements IConfigurationEventObserver,IEventLivePollingObserver,IExhibitorActivityPresenter {

    /**
     * Every callback and runnable reports its results to this view.
     */
    private IExhibitorActivityView view;
    /**
     * Built once by getData and reused by later calls until release sets it back to null.
     */
    private GetDataRunnable getDataRunnable = null;
    /**
     * Written by the GetDataRunnable constructor; the documents filter and release both read it,
     * so release unsubscribes the path that run() subscribed to.
     */
    private String exhibitorId;

    public ExhibitorActivityPresenter(IExhibitorActivityView view) {
        this.view = view;
    }


    @Override
    public void downloadDocument(Document doc) {
        // Queued on the application executor so the file lookup in DataManager runs off the
        // caller's thread.
        HCApplication.addTaskToExecutor(new DownloadDocumentRunnable(doc));

    }

    /**
     * Receives every document under the documents path and keeps those whose exhibitor id equals
     * exhibitorId ignoring case, so "ab12" and "AB12" match; a null map still pushes an empty
     * list, which clears the view's documents.
     */
    private class GetDocumentsCallback implements IFirebaseManager.OnItemsResultCallback<Document> {

        @Override
        public void onItemsResult(HashMap<String, Document> data) {
            printLog("Documents of Session is received");
            List<Document> sessionDocuments = new ArrayList<>();
            Document doc;
            if (data != null) {
                for (String key : data.keySet()) {
                    doc = data.get(key);
                    if (doc != null && doc.getExihibitorId() != null && doc.getExihibitorId().equalsIgnoreCase(exhibitorId)) {
                        sessionDocuments.add(doc);
                    }
                }
            }
            view.setDocumentsData(sessionDocuments);
        }

        @Override
        public void onFailure() {
            // Only logs; the view keeps whatever document list it had.
            printLog("Documents of Session is not received");
        }
    }

    private class GetDataRunnable implements Runnable {


        /**
         * Stores the id in the outer presenter rather than in the runnable, so the callbacks and
         * release can see it.
         */
        GetDataRunnable(String exhibitorId) {
            ExhibitorActivityPresenter.this.exhibitorId = exhibitorId;
        }

        @Override
        public void run() {
            FireBaseManager fbManager = FireBaseManager.getInstance();
            // The exhibitor is fetched as a single item at exhibitors path + "/" + id, while
            // documents are fetched as a whole collection and filtered on the client.
            fbManager.subscribeForGetItem(fbManager.getPathManager().getExhibitorsPath() + "/" + exhibitorId, new GetExhibitorCallback(), Exhibitor.class);
            fbManager.subscribeForGetData(fbManager.getPathManager().getDocumentsPath(), new GetDocumentsCallback(), Document.class);
        }

        private class GetExhibitorCallback implements IFirebaseManager.OnItemResultCallback<Exhibitor> {

            @Override
            public void onItemResult(Exhibitor data) {
                if (data != null) {
                    view.setData(data);
                }
            }

            @Override
            public void onFailure() {

            }
        }
    }

    @Override
    public void getData(String exhibitorId) {
        // Only the first call after construction or release builds a runnable, so the stored
        // exhibitor id comes from that call.
        if (getDataRunnable == null) {
            getDataRunnable = new GetDataRunnable(exhibitorId);
        }
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);
        EventDataWrapper.getInstance().addLivePollingObserver(this);
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager fm = FireBaseManager.getInstance();
        // The paths are built exactly as in GetDataRunnable.run so they name the same
        // subscriptions.
        fm.unSubscribe(fm.getPathManager().getExhibitorsPath() + "/" + exhibitorId);
        fm.unSubscribe(fm.getPathManager().getDocumentsPath());

        // Removing and clearing the runnable lets the next getData build a fresh one.
        HCApplication.removeTaskFromExecutor(getDataRunnable);
        getDataRunnable = null;
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    @Override
    public void notifyUpdate(Event data) {
        // Apply colour scheme
        if( data !=null ) {
            view.applyColourScheme(data.getColourScheme());
        }
    }

    private class DownloadDocumentRunnable implements Runnable {
        private Document doc;

        public DownloadDocumentRunnable(Document doc) {
            this.doc = doc;
        }

        @Override
        public void run() {
            // A new DataManager is created from the view's context on every download.
            DataManager dataManager = new DataManager(view.getContext());
            HCFile hcFile = dataManager.getHCFile(doc.getFileUrl());
            // The extension is compared ignoring case, so "PDF" and "pdf" both go to the PDF
            // viewer, any other extension goes to the media viewer, and a null file shows nothing.
            if (hcFile != null && hcFile.getExtension().equalsIgnoreCase("pdf")){
                view.showPdfFile(hcFile.getUri());
            } else if (hcFile != null) {
                view.showMediaFile(hcFile.getUri());
            }
        }

        /**
         * Renders each page not already cached in DataSingleton into a bitmap keyed by
         * getFileNameOfPage; below Lollipop, where PdfRenderer is unavailable, it returns an empty
         * map, and on an IOException it tells the view to show no PDF and returns the pages
         * rendered so far.
         */
        private Map<String, Bitmap> renderPdfToBitmaps(String pdfPath) {
            File file = new File(pdfPath);
            final Map<String, Bitmap> retval = new HashMap<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                PdfRenderer renderer = null;

                try {

                    final ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                    renderer = new PdfRenderer(parcelFileDescriptor);

                    // Pages already cached in DataSingleton are skipped
                    for (int i = 0; i < renderer.getPageCount(); i++) {
                        final String pageKey = getFileNameOfPage(pdfPath, i);
                        if (DataSingleton.getInstance().getPdfBitmaps(pageKey) == null) {
                            // PdfRenderer allows one open page at a time, so each page is closed
                            // before the next is opened.
                            final PdfRenderer.Page page = renderer.openPage(i);
                            // ARGB_8888 takes 4 bytes per pixel at the page's own size, so a 612 x
                            // 792 page needs about 1.9 MB.
                            final Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                            page.render(bitmap, new Rect(0, 0, page.getWidth(), page.getHeight()), new Matrix(), PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            page.close();
                            retval.put(pageKey, bitmap);
                        }
                    }

                    parcelFileDescriptor.close();
                } catch (final IOException e) {
                    view.showPdfFile(null);
                    e.printStackTrace();
                } finally {
                    // The renderer is closed in finally so it is released whether rendering
                    // succeeds or fails.
                    if (renderer != null) {
                        renderer.close();
                    }
                }

            }

            return (retval);

        }

        /**
         * FilenameUtils.getBaseName drops the directories and extension, so "docs/brochure.pdf"
         * with page 0 gives "brochure_page_0.png".
         */
        private String getFileNameOfPage(String relativePath, int pageNum) {
            String name = FilenameUtils.getBaseName(relativePath);
            return name + "_page_" + Integer.toString(pageNum) + ".png";
        }

    }

    /**
     * The poll callbacks forward the maps to the view unchanged.
     */
    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> questionHashMap) {
        view.notifyPollQuestionsOfView(questionHashMap);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> answerHashMap) {
        view.notifyPollAnswersOfView(answerHashMap);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> voteHashMap) {
        view.notifyPollVotesOfView(voteHashMap);
    }

    private void printLog(String msg) {
        Log.d("SESSION_DETAILS", msg);
    }
}
