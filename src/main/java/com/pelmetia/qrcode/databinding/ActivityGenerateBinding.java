/*
 * Connects the activity_generate layout to typed fields for its text input, image and two buttons.
 * Either inflate builds the view tree without attaching it, adds it to the parent only when asked,
 * and passes it to bind. bind looks each view up by id in a fixed order and builds the binding
 * only when all four are found; otherwise it throws.
 */
package com.pelmetia.qrcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelmetia.qrcode.R;

public final class ActivityGenerateBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final EditText editText;

    public final ImageView qrImage;

    public final ImageButton saveButton;

    public final ImageButton scanButton;

    /**
     * Private, so instances come only from bind, after every view was found.
     */
    private ActivityGenerateBinding(ConstraintLayout rootView, EditText editText, ImageView qrImage,
            ImageButton saveButton, ImageButton scanButton) {
        this.rootView = rootView;
        this.editText = editText;
        this.qrImage = qrImage;
        this.saveButton = saveButton;
        this.scanButton = scanButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityGenerateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGenerateBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false returns the layout's own root rather than the parent. When
        // attachToParent is true, parent must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_generate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityGenerateBinding bind(View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // A failed lookup breaks out of this block, skipping the return and reaching the throw
        // with id still holding the view not found. For example, if qr_image is absent, the
        // message reports qr_image even though edit_text was found.
        missingId: {
            id = R.id.edit_text;
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.qr_image;
            ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
            if (qrImage == null) {
                break missingId;
            }

            id = R.id.save_button;
            ImageButton saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.scan_button;
            ImageButton scanButton = ViewBindings.findChildViewById(rootView, id);
            if (scanButton == null) {
                break missingId;
            }

            return new ActivityGenerateBinding((ConstraintLayout) rootView, editText, qrImage,
                    saveButton, scanButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
