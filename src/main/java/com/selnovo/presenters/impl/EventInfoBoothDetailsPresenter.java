/*
 * Drives the info booth detail view. getData registers for event configuration and live polling
 * updates, then queues a task that shows any cached InfoBooth and subscribes to that booth's
 * Firebase path; each result replaces the cached booth and refreshes the view. Colour schemes and
 * poll questions, answers and votes are passed straight to the view. release undoes getData: it
 * removes both observers, unsubscribes the same path built from infoId, and drops the task so the
 * next getData builds a new one. downloadDocument resolves a URL to a local file and asks the view
 * to show it when it is a PDF.
 */
package com.selnovo.presenters.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.file.DataManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.HCFile;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.InfoBooth;
import com.selnovo.models.db.PollAnswer;
import com.selnovo.models.db.PollQuestion;
import com.selnovo.models.db.PollVote;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.observers.IEventLivePollingObserver;
import com.selnovo.presenters.interfaces.IEventInfoBoothDetailsPresenter;
import com.selnovo.singletons.DataSingleton;
import com.selnovo.views.IEventInfoBoothDetailsView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

public class EventInfoBoothDetailsPresenter implements IConfigurationEventObserver, IEventLivePollingObserver, IEventInfoBoothDetailsPresenter {

    /**
     * Set on the first getData and cleared by release. While it is set, later getData calls reuse
     * it, so the booth id they pass is not used.
     */
    private GetDataRunnable getDataRunnable;
    private IEventInfoBoothDetailsView view;
    /**
     * Written by GetDataRunnable's constructor and read by both run and release to build the path:
     * getInfoboothsPath(), then "/", then this id.
     */
    private String infoId;
    /**
     * Last booth received. It is shown at once when the task runs again, so the view has content
     * before the subscription delivers.
     */
    private InfoBooth infobooth;

    public EventInfoBoothDetailsPresenter(IEventInfoBoothDetailsView view) {
        this.view = view;

    }

    @Override
    public void getData(String infoBoothId) {
        if (getDataRunnable == null)
            getDataRunnable = new GetDataRunnable(infoBoothId);
        // Both observers are registered on every call, before and after queuing the task.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);
        EventDataWrapper.getInstance().addLivePollingObserver(this);

    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        // Must match the path subscribed in GetDataRunnable.run, or the listener would stay
        // active.
        String path = firebaseManager.getPathManager().getInfoboothsPath() + "/" + infoId;
        firebaseManager.unSubscribe(path);
        // Nulling the task after removing it lets the next getData create a fresh one with a new
        // booth id.
        HCApplication.removeTaskFromExecutor(getDataRunnable);
        getDataRunnable = null;
        EventDataWrapper.getInstance().removeLivePollingObserver(this);
    }

    @Override
    public void downloadDocument(String documentUrl) {
        HCApplication.addTaskToExecutor(new DownloadDocumentRunnable(documentUrl));
    }

    //---------------------------------------------------//
    //---------------Observers Associated----------------//
    //---------------------------------------------------//
    @Override
    public void notifyUpdate(Event data) {
        // A null event leaves the current colours in place.
        if (data != null)//--------Applying Colour Scheme--------//
            view.applyColourScheme(data.getColourScheme());
    }

    @Override
    public void notifyPollQuestions(HashMap<String, PollQuestion> pollQuestionHashMap) {
        view.notifyPollQuestionsOfView(pollQuestionHashMap);
    }

    @Override
    public void notifyPollAnswers(LinkedHashMap<String, PollAnswer> pollAnswerLinkedHashMap) {
        view.notifyPollAnswersOfView(pollAnswerLinkedHashMap);
    }

    @Override
    public void notifyPollVotes(ConcurrentHashMap<String, PollVote> pollVoteHashMap) {
        view.notifyPollVotesOfView(pollVoteHashMap);
    }

    private class GetDataRunnable implements Runnable {

        public GetDataRunnable(String infoId) {
            // Constructing the task stores the id on the presenter, which is how release later
            // finds the path.
            EventInfoBoothDetailsPresenter.this.infoId = infoId;
        }

        @Override
        public void run() {

            if (infobooth != null) {
                view.setData(infobooth);
            }
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            String path = firebaseManager.getPathManager().getInfoboothsPath() + "/" + infoId;
            // This subscription is not ended in the callback, so updates keep arriving until
            // release unsubscribes.
            firebaseManager.subscribeForGetItem(path, new GetInfoBoothCallback(), InfoBooth.class);
        }


        private class GetInfoBoothCallback implements IFirebaseManager.OnItemResultCallback<InfoBooth> {

            @Override
            public void onItemResult(InfoBooth item) {

                // Null results are ignored, which keeps the previous booth on screen.
                if (item != null) {
                    infobooth = item;
                    view.setData(infobooth);
                }

            }

            @Override
            public void onFailure() {

            }
        }


    }

    private class DownloadDocumentRunnable implements Runnable {
        private String fileUrl;

        public DownloadDocumentRunnable(String fileUrl) {

            this.fileUrl = fileUrl;
        }

        @Override
        public void run() {


            DataManager dataManager = new DataManager(view.getContext());
            HCFile hcFile = dataManager.getHCFile(fileUrl);
            // A missing local file ends the task without telling the view.
            if (hcFile == null)
                return;
            // The extension is matched ignoring case. Files of any other type are not shown.
            if (hcFile.getExtension().equalsIgnoreCase("pdf"))
                view.showPdfFile(hcFile.getUri());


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

            // Below Lollipop no renderer exists and an empty map comes back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    try {
                        parcelFileDescriptor = ParcelFileDescriptor.open(
                                mFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        renderer = new PdfRenderer(parcelFileDescriptor);
                        String ex = null;

                        for (int e = 0; e < renderer.getPageCount(); e++) {

                            // Page names follow base name, _page_, index, .png: report.pdf page 0
                            // is report_page_0.png. Pages already in DataSingleton's cache are
                            // skipped.
                            ex = getFileNameOfPage(filePath, e);
                            if (DataSingleton.getInstance().getPdfBitmaps(ex) == null) {
                                //add bitmap
                                PdfRenderer.Page page = renderer.openPage(e);
                                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                                // A full-page rectangle with the identity matrix gives a bitmap
                                // the size of the page with no scaling. The page is closed before
                                // the next one is opened.
                                page.render(bitmap, new Rect(0, 0, page.getWidth(), page.getHeight()), new Matrix(), PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                page.close();
                                bitmaps.put(ex, bitmap);
                            }

                        }

                        if (parcelFileDescriptor != null) {
                            parcelFileDescriptor.close();
                        }
                    } catch (IOException ioException) {
                        // On a read or parse failure the view is told to show a null file, and any
                        // pages rendered so far are still returned.
                        view.showPdfFile(null);
                        ioException.printStackTrace();
                    }
                } finally {

                    // Closing the renderer also closes its descriptor. The direct close covers a
                    // descriptor that was opened before the renderer constructor failed.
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
         * getBaseName strips both the directory and the final extension before the page suffix is
         * added.
         */
        private String getFileNameOfPage(String filePath, int e) {
            String ex;
            ex = FilenameUtils.getBaseName(filePath);
            ex = ex + "_page_" + Integer.toString(e) + ".png";
            return ex;
        }


    }


}
