/*
 * Shows a centered single-choice list of report reasons with cancel and confirm buttons. initData
 * fills a fixed list of five reasons with the first one preselected, and the adapter renders that
 * list. notifyDataSetChanged moves the selection when the caller reports a row tap. The confirm
 * tap goes to the caller's listener, which reads the chosen reason with getContent.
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
import com.alritia.adapter.ReportAdapter;
import com.alritia.entity.ReportData;
import com.alritia.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends GeekDialog {

    @FindViewById(id = R.id.cancel)
    private TextView mCancel;

    @FindViewById(id = R.id.confirm)
    private TextView mConfirm;

    @FindViewById(id = R.id.list)
    private MyListView mList;

    private ReportAdapter adapter;
    private List<ReportData> dataList = new ArrayList<>();
    private View.OnClickListener clickListener;

    public ReportDialog(GeekActivity activity, View.OnClickListener clickListener) {
        super(activity);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_report, Window.toPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);

        // Must run before the adapter is built so the list shows all five reasons from the start.
        initData();

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter = new ReportAdapter(mActivity, mInflater, dataList);
        mList.setAdapter(adapter);

        mConfirm.setOnClickListener(clickListener);
    }

    /**
     * Clears every flag and then sets one, which keeps exactly one row selected. A position
     * outside 0 to 4 throws from List.get. The adapter is only created in onCreate, so this call
     * needs the dialog to have been shown.
     */
    public void notifyDataSetChanged(int position) {
        for (ReportData data : dataList) {
            data.setSelected(false);
        }
        dataList.get(position).setSelected(true);

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the text of the first selected reason. The fallback text is the same as the first
     * entry's, matching the default selection.
     */
    public String getContent() {
        for (ReportData data : dataList) {
            if (data.isSelected()) {
                return data.getContent();
            }
        }

        return "色情低俗";
    }

    /**
     * The order here is the row order, so position 0 is the preselected first reason.
     */
    private void initData() {
        ReportData data = new ReportData();
        data.setContent("色情低俗");
        data.setSelected(true);
        dataList.add(data);

        data = new ReportData();
        data.setContent("广告骚扰");
        data.setSelected(false);
        dataList.add(data);

        data = new ReportData();
        data.setContent("政治敏感");
        data.setSelected(false);
        dataList.add(data);

        data = new ReportData();
        data.setContent("违法(暴力恐怖、违禁品等)");
        data.setSelected(false);
        dataList.add(data);

        data = new ReportData();
        data.setContent("侵权");
        data.setSelected(false);
        dataList.add(data);
    }
}
