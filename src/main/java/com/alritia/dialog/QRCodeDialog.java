/*
 * Shows a centered card whose cancel button dismisses it; everything else on the card comes from
 * the dialog_qr_code layout.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class QRCodeDialog extends GeekDialog {

    @FindViewById(id = R.id.cancel)
    private TextView mCancel;

    public QRCodeDialog(GeekActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width is a fixed Window.toPx(260), while the height wraps the layout's content.
        setContentView(R.layout.dialog_qr_code, Window.toPx(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
