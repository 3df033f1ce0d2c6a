/*
 * Shows a bottom sheet offering camera and photo actions plus a cancel button. Camera and photo
 * taps both go to the caller's listener, which tells them apart by view id and must dismiss the
 * dialog itself. Cancel only dismisses.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class PhotoDialog extends GeekDialog {

    @FindViewById(id = R.id.camera)
    private TextView mCamera;

    @FindViewById(id = R.id.photo)
    private TextView mPhoto;

    @FindViewById(id = R.id.cancel)
    private TextView mCancel;

    private View.OnClickListener clickListener;

    public PhotoDialog(GeekActivity activity, View.OnClickListener clickListener) {
        super(activity);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width and content height, anchored to the bottom edge.
        setContentView(R.layout.dialog_photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.BOTTOM);

        mCamera.setOnClickListener(clickListener);
        mPhoto.setOnClickListener(clickListener);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
