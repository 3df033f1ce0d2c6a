/*
 * Shows a bottom sheet with a WheelView that lists the given strings, starting at the given
 * position, plus cancel and confirm buttons. Cancel only dismisses the dialog. Confirm runs the
 * caller's listener, which can read the current choice through getSelectedText and must dismiss
 * the dialog itself if that is wanted.
 */
package com.alritia.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.view.WheelView;

import java.util.List;

public class WheelDialog extends GeekDialog {

    @FindViewById(id = R.id.cancel)
    private Button cancelBtn;
    @FindViewById(id = R.id.confirm)
    private Button confirmBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.wheel)
    private WheelView wheelWV;

    private List<String> dataList;
    private String title;
    /**
     * Index into dataList that becomes the wheel's starting selection in onCreate.
     */
    private int position;
    private View.OnClickListener onClickListener;

    public WheelDialog(final GeekActivity activity, List<String> dataList, String title, int position, View.OnClickListener onClickListener) {
        super(activity);
        this.dataList = dataList;
        this.title = title;
        this.position = position;
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wheel, MATCH_PARENT, WRAP_CONTENT);

        setGravity(Gravity.BOTTOM);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleTV.setText(title);
        // The caller's listener is attached unchanged, so a confirm tap alone does not close the
        // sheet.
        confirmBtn.setOnClickListener(onClickListener);

        wheelWV.setItems(dataList);
        // Items and offset are both set before the starting position is selected.
        wheelWV.setOffset(2);
        wheelWV.setSelection(position);
    }

    /**
     * Meant for use from the confirm listener, after onCreate has filled the wheel; it returns
     * whatever item the wheel reports as selected.
     */
    public String getSelectedText() {
        return wheelWV.getSeletedItem();
    }
}
