/*
 * Connects the activity_scan layout to typed fields: a code scanner view, a result panel with its
 * text, three buttons and two plain views. Either inflate builds the tree unattached, adds it to a
 * parent only when asked, and passes it to bind. bind resolves all eight views by id in a fixed
 * order before constructing anything. The root must be a ConstraintLayout, since bind casts it.
 */
package com.pelmetia.qrcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.budiyev.android.codescanner.CodeScannerView;
import com.pelmetia.qrcode.R;

public final class ActivityScanBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ImageButton copyButton;

    public final ImageButton generateButton;

    /**
     * line1 and line2 are typed only as View, so any view class with these ids satisfies bind.
     */
    public final View line1;

    public final View line2;

    public final ImageButton linkButton;

    public final TextView scanResultText;

    /**
     * A nested ConstraintLayout, found by its own id and separate from the root.
     */
    public final ConstraintLayout scanResultView;

    public final CodeScannerView scannerView;

    private ActivityScanBinding(ConstraintLayout rootView, ImageButton copyButton,
            ImageButton generateButton, View line1, View line2, ImageButton linkButton,
            TextView scanResultText, ConstraintLayout scanResultView, CodeScannerView scannerView) {
        this.rootView = rootView;
        this.copyButton = copyButton;
        this.generateButton = generateButton;
        this.line1 = line1;
        this.line2 = line2;
        this.linkButton = linkButton;
        this.scanResultText = scanResultText;
        this.scanResultView = scanResultView;
        this.scannerView = scannerView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityScanBinding inflate(LayoutInflater inflater) {
        // Null parent with attachToParent false, so parent is never used.
        return inflate(inflater, null, false);
    }

    public static ActivityScanBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false returns the layout's own root rather than the parent. When
        // attachToParent is true, parent must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityScanBinding bind(View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Lookups run in the order below, and the first null breaks out with id left on that view.
        // For example, if scanner_view is the only one missing, all seven earlier lookups succeed
        // and the exception names scanner_view.
        missingId: {
            id = R.id.copy_button;
            ImageButton copyButton = ViewBindings.findChildViewById(rootView, id);
            if (copyButton == null) {
                break missingId;
            }

            id = R.id.generate_button;
            ImageButton generateButton = ViewBindings.findChildViewById(rootView, id);
            if (generateButton == null) {
                break missingId;
            }

            id = R.id.line1;
            View line1 = ViewBindings.findChildViewById(rootView, id);
            if (line1 == null) {
                break missingId;
            }

            id = R.id.line2;
            View line2 = ViewBindings.findChildViewById(rootView, id);
            if (line2 == null) {
                break missingId;
            }

            id = R.id.link_button;
            ImageButton linkButton = ViewBindings.findChildViewById(rootView, id);
            if (linkButton == null) {
                break missingId;
            }

            id = R.id.scan_result_text;
            TextView scanResultText = ViewBindings.findChildViewById(rootView, id);
            if (scanResultText == null) {
                break missingId;
            }

            id = R.id.scan_result_view;
            ConstraintLayout scanResultView = ViewBindings.findChildViewById(rootView, id);
            if (scanResultView == null) {
                break missingId;
            }

            id = R.id.scanner_view;
            CodeScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
            if (scannerView == null) {
                break missingId;
            }

            return new ActivityScanBinding((ConstraintLayout) rootView, copyButton, generateButton,
                    line1, line2, linkButton, scanResultText, scanResultView, scannerView);
        }
        // getResourceName turns the numeric id into its package-qualified resource name so the
        // exception message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
