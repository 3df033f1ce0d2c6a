/*
 * Shows a popup holding one text view that displays the caller's text and runs the caller's click
 * listener; both size arguments are -2, Android's WRAP_CONTENT value.
 */
package com.alritia.popupView;

import android.view.View;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekPopupWindow;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class InvoicePopupView extends GeekPopupWindow {

    @FindViewById(id = R.id.invoice)
    private TextView mInvoice;

    public InvoicePopupView(GeekActivity activity, String text, View.OnClickListener listener) {
        super(activity);
        setContentView(R.layout.popup_view_invoice, -2, -2, false);
        this.mInvoice.setText(text);
        this.mInvoice.setOnClickListener(listener);
    }
}
