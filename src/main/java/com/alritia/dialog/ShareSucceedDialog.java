/*
 * Shows a centered dialog that is Window.toPx(250) wide and as tall as its content, and puts the
 * text passed as title into its content view.
 */
package com.alritia.dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class ShareSucceedDialog extends GeekDialog {

    @FindViewById(id = R.id.content)
    private TextView mContent;

    /**
     * Stored at construction and applied in onCreate, after the layout has been set.
     */
    private String title;

    public ShareSucceedDialog(GeekActivity activity, String title) {
        super(activity);

        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_succeed, Window.toPx(250), WRAP_CONTENT);

        setGravity(Gravity.CENTER);

        mContent.setText(title);
    }
}
