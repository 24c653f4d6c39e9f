/*
 * Loads one sponsor and the documents belonging to it for the sponsor screen, opens a chosen
 * document, and relays colour-scheme and live-polling updates to the view. getData records the
 * sponsor id, registers with EventDataWrapper and queues a runnable that subscribes to the sponsor
 * record and to the whole documents collection. The documents callback filters that collection
 * down to this sponsor. downloadDocument queues a separate task per call that resolves the file
 * and picks the PDF or media viewer by extension. release must follow to drop both observers, both
 * subscriptions and the queued data task.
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
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.models.db.Sponsor;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.presenters.interfaces.IEventSponsorActivityPresenter;
import com.selnovo.singletons.DataSingleton;
import com.selnovo.views.ISponsorActivityView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

public class EventSponsorActivityPresenter implements
        IConfigurationEventObserver
        , IEventLivePollingObserver
        , IEventSponsorActivityPresenter {
    /**
     * Read by release to rebuild the sponsor path and by GetDocumentsCallback when filtering, so
     * the filter always uses the latest id passed to getData.
     */
    private String sponsorId;
    private ISponsorActivityView view;
    /**
     * Lazily built and reused until release sets it back to null.
     */
    private EventSponsorActivityPresenter.GetDataRunnable getDataRunnable;

    public EventSponsorActivityPresenter(ISponsorActivityView view) {
        this.view = view;
    }

    /**
     * @param document to downloading by runnable.
     * @description called by the view to download the pdf/video.
     */
    @Override
    public void downloadDocument(Document document) {
        // Each call queues a new task, so repeated calls each resolve the file again; these tasks
        // are not removed by release.
        HCApplication.addTaskToExecutor(new DownloadDocumentRunnable(document));
    }

    /**
     * @param sponsorId of the sponsor.
     * @description called by the view to get data by getDataRunnable.
     */
    @Override
    public void getData(String sponsorId) {
        this.sponsorId = sponsorId;
        // An existing runnable is reused, and it keeps the sponsor id it was built with.
        if (getDataRunnable == null) {
            getDataRunnable = new EventSponsorActivityPresenter.GetDataRunnable(sponsorId);
        }
        // Observer registrations here are paired with the removals in release.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);
        EventDataWrapper.getInstance().addLivePollingObserver(this);
    }

    /**
     * @description sent by view to release presenter resources.
     */
    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getSponsorsPath() + "/" + sponsorId);
        // The documents subscription covers the whole collection, not one sponsor, and is only
        // removed here.
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getDocumentsPath());
        HCApplication.removeTaskFromExecutor(getDataRunnable);
        getDataRunnable = null;
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    /**
     * applied new colour scheme on screen widgets.
     */
    @Override
    public void notifyUpdate(Event event) {
        // Null events leave the current colours in place.
        if (event != null) {
            view.applyColourScheme(event.getColourScheme());
        }
    }

    /**
     * @description live polling observer.
     */
    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> data) {
        // Poll questions, answers and votes are all passed to the view as received.
        view.notifyPollQuestionsOfView(data);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> data) {
        view.notifyPollAnswersOfView(data);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> data) {
        view.notifyPollVotesOfView(data);
    }

    /**
     * Queued by getData; each run opens the two subscriptions, and results arrive later through
     * the callbacks.
     */
    private class GetDataRunnable implements Runnable {
        /**
         * Used for the sponsor path only; document filtering reads the outer sponsorId instead.
         */
        private String sponsorId;

        public GetDataRunnable(String sponsorId) {
            this.sponsorId = sponsorId;
        }

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.subscribeForGetItem(firebaseManager.getPathManager().
                            getSponsorsPath() + "/" + sponsorId
                    , new EventSponsorActivityPresenter.GetDataRunnable.GetDataCallback(), Sponsor.class);
            firebaseManager.subscribeForGetData(firebaseManager.getPathManager().getDocumentsPath()
                    , new GetDocumentsCallback(), Document.class);
        }

        private class GetDataCallback implements IFirebaseManager.OnItemResultCallback<Sponsor> {
            @Override
            public void onItemResult(Sponsor sponsor) {
                // Unlike the documents callback's null handling, a null sponsor is passed to the
                // view as is.
                view.setData(sponsor);
            }

            @Override
            public void onFailure() {
            }
        }
    }

    private class DownloadDocumentRunnable implements Runnable {
        private Document doc;
        public DownloadDocumentRunnable(Document doc) {
            this.doc = doc;
        }

        @Override
        public void run() {
            DataManager dataManager = new DataManager(view.getContext());
            HCFile hcFile = dataManager.getHCFile(doc.getFileUrl());
            // A file whose extension is pdf in any letter case goes to the PDF viewer and any
            // other extension to the media viewer; a null file shows nothing, and a null extension
            // would throw here.
            if (hcFile != null && hcFile.getExtension().equalsIgnoreCase("pdf")){
                view.showPdfFile(hcFile.getUri());
            }else if (hcFile != null) {
                view.showMediaFile(hcFile.getUri());
            }
        }

        private Map<String, Bitmap> renderPdfToBitmaps(String filePath) {
            Map<String, Bitmap> bitmapResultList = new HashMap<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return bitmapResultList;
            File mFile = new File(filePath);
            PdfRenderer mPdfRenderer = null;

            try {
                ParcelFileDescriptor mFileDescriptor = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
                mPdfRenderer = new PdfRenderer(mFileDescriptor);

                for (int i = 0; i < mPdfRenderer.getPageCount(); i++) {
                    String pageFileName = getFileNameOfPage(filePath
                            , i);
                    Bitmap bitmap = DataSingleton.getInstance().getPdfBitmaps(pageFileName);
                    if (bitmap == null) {
                        PdfRenderer.Page mCurrentPage = mPdfRenderer.openPage(i);
                        bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);
                        mCurrentPage.render(bitmap, new Rect(0, 0, mCurrentPage.getWidth(), mCurrentPage.getHeight()), new Matrix(), PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        mCurrentPage.close();
                        bitmapResultList.put(pageFileName, bitmap);
                    }
                }
                mFileDescriptor.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (mPdfRenderer != null) {
                    mPdfRenderer.close();
                }
            }

            return bitmapResultList;
        }

        private String getFileNameOfPage(String filePath, int pageNumber) {
            String baseName = FilenameUtils.getBaseName(filePath);
            return baseName + "_page_" + Integer.toString(pageNumber) + ".png";
        }
    }

    /**
     * Filters the full documents map down to those whose sponsor id equals sponsorId, ignoring
     * case.
     */
    private class GetDocumentsCallback implements IFirebaseManager.OnItemsResultCallback<Document> {
        @Override
        public void onItemsResult(HashMap<String, Document> data) {
            printLog("Documents of Session is received");
            List<Document> docsList = new ArrayList<>();
            // The view always gets a list, empty when nothing matched or when data is null.
            if (data != null) {
                for (String key : data.keySet()) {
                    Document doc = data.get(key);
                    // Documents that are null or have no sponsor id are skipped.
                    if (doc != null && doc.getSponserId() != null && doc.getSponserId().equalsIgnoreCase(sponsorId)) {
                        docsList.add(doc);
                    }
                }
            }
            view.setDocumentsData(docsList);
        }

        @Override
        public void onFailure() {
            // Failure only logs; the view is not told.
            printLog("Documents of Session is not received");
        }

    }

    /**
     * Debug log under the SESSION_DETAILS tag, shared by both document callbacks.
     */
    private void printLog(String message) {
        Log.d("SESSION_DETAILS", message);
    }


}
