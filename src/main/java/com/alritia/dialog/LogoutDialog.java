/*
 * Shows a bottom sheet with confirm and cancel buttons and passes both taps to a listener supplied
 * by the caller.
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

public class LogoutDialog extends GeekDialog {

    @FindViewById(id = R.id.cancel)
    private TextView cancelTV;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTV;

    private View.OnClickListener onClickListener;

    public LogoutDialog(GeekActivity activity, View.OnClickListener onClickListener) {
        super(activity);
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-width sheet at the bottom of the screen.
        setContentView(R.layout.dialog_logout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.BOTTOM);
        // Both buttons share one listener, so the caller tells them apart by view id (R.id.confirm
        // or R.id.cancel). The dialog never dismisses itself, so the listener must close it,
        // including for cancel.
        confirmTV.setOnClickListener(onClickListener);
        cancelTV.setOnClickListener(onClickListener);
    }
}
