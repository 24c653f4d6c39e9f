/*
 * Event page that starts QRCaptureActivity for a result and shows the text of the returned code.
 * newInstance stores the page both in a field and in the arguments, and onCreateView reads it back
 * from the arguments. onViewCreated fills in the instructions and the action bar title and wires
 * the scan button. onActivityResult takes the Barcode extra under the shared request code and
 * passes its text to showResult.
 */
package com.selnovo.qrscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.selnovo.R;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.Page;
import com.selnovo.views.IEventFragment;

/**
 * The QR scanner page of the event menu. It shows the page's instructions and a scan button that
 * opens QRCaptureActivity; the content of the scanned code is then shown on the page, with web
 * addresses, e-mail addresses and phone numbers as links.
 */
public class QRScanFragment extends Fragment implements IEventFragment {
    private static final String TAG = "QRScanFragment";
    /**
     * Matched in onActivityResult to tell this fragment's scan result apart from other results.
     */
    private static final int RC_BARCODE_CAPTURE = 230;

    private IEventMainControllerListener callback;
    private Page page;
    private TextView instruction;
    private TextView result;
    private View scanButton;

    /**
     * page and callback are set on the fields; page also goes in the arguments, which
     * onCreateView reads back.
     */
    public static QRScanFragment newInstance(IEventMainControllerListener callback, Page page) {
        QRScanFragment fragment = new QRScanFragment();
        // The callback is kept only in the field; the arguments bundle holds the page alone.
        fragment.callback = callback;
        fragment.page = page;
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page is taken from the arguments rather than the field, because the framework keeps
        // the arguments when it re-creates the fragment.
        page = (Page) getArguments().getSerializable("page");
        return inflater.inflate(R.layout.fragment_qr_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        instruction = (TextView) view.findViewById(R.id.tvInstruction);
        result = (TextView) view.findViewById(R.id.scan_result);
        scanButton = view.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new ScanClickListener());

        if (page != null && page.getText() != null && !page.getText().isEmpty()) {
            instruction.setText(page.getText());
            instruction.setVisibility(View.VISIBLE);
        } else {
            instruction.setVisibility(View.GONE);
        }
        // The title is set only when the host has a support action bar and a page exists.
        if (getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null && page != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(page.getTitle());
        }
    }

    @Override
    public String getTitle(Context c) {
        return page != null ? page.getTitle() : "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Barcode barcode = data.getParcelableExtra(QRCaptureActivity.BARCODE_OBJECT);
                if (barcode != null) {
                    // displayValue is preferred and rawValue is used only when displayValue is
                    // null.
                    showResult(barcode.displayValue != null ? barcode.displayValue : barcode.rawValue);
                }
            } else {
                Log.d(TAG, "No barcode captured");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showResult(String value) {
        // result is null until onViewCreated has run, and a code with no text value shows nothing.
        if (result == null || value == null) {
            return;
        }
        result.setText(value);
        // Turns web addresses, e-mail addresses and phone numbers in the scanned text into
        // tappable links.
        Linkify.addLinks(result, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        result.setVisibility(View.VISIBLE);
    }

    private class ScanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), QRCaptureActivity.class);
            // Scans from this page always use continuous autofocus and never the scavenger title.
            intent.putExtra(QRCaptureActivity.AUTO_FOCUS, true);
            intent.putExtra(QRCaptureActivity.USE_FLASH, false);
            intent.putExtra(QRCaptureActivity.FROM_SCAVENGER, false);
            if (page != null) {
                // Even when the page's text is null or empty, QRCaptureActivity then hides its
                // instruction line.
                intent.putExtra(QRCaptureActivity.INSTRUCTION_TEXT, page.getText());
            }
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }
}
