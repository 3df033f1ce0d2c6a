/*
 * Shows one question with its options and a confirm button that submits the chosen option once.
 * The chosen index lives on the first option bean, where -1 means nothing chosen. The click flag
 * on that bean decides whether the options can be picked; refresh writes the choice and confirm
 * reads it. After a successful submit, the question id is saved in Storage. init and update
 * compare against that saved id to make the button active (green, listener set) or inactive (same
 * green with partial alpha, no listener), and update swaps in a new question.
 */
package com.alritia.control.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.QAndAAdapter;
import com.alritia.bo.LiveBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.Storage;
import com.alritia.control.BaseFragment;
import com.alritia.entity.LiveData;
import com.alritia.entity.LiveEggData;
import com.alritia.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QAndAFragment extends BaseFragment {
    /**
     * Argument bundle keys; QUESTION_ID is also the Storage key holding the id of the last
     * submitted question.
     */
    private static final String QUESTION = "question";
    private static final String OPTION_LIST = "optionList";
    private static final String QUESTION_ID = "questionId";
    @FindViewById(id = R.id.question)
    private TextView questionTV;
    @FindViewById(id = R.id.option_list)
    private MyListView optionMLV;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTV;
    private QAndAAdapter adapter;
    /**
     * init replaces this with the list read from the arguments, so it can become null when no list
     * was passed; update allows for that.
     */
    private List<LiveData.OptionListBean> dataList = new ArrayList<>();
    /**
     * Held as a String because both the bundle and Storage hold it as text; newInstance converts
     * the int id.
     */
    private String questionId;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    // A position of -1 on the first bean means no option was picked, so the submit
                    // is refused with a toast.
                    if (dataList.get(0).getPosition() == -1) {
                        PrintUtil.toastMakeText("请选择答案");
                        return;
                    }

                    // Sends the question id and the picked index; the outcome arrives
                    // asynchronously in the callback.
                    LiveBo.videoLiveAnswer(questionId, dataList.get(0).getPosition(), new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int type, Result result) {
                            if (result.isSuccess()) {
                                PrintUtil.toastMakeText("提交成功");
                                // Saving the id marks this question as answered, so init and
                                // update keep the button inactive for it later.
                                Storage.setStringValue(mActivity, QUESTION_ID, questionId);
                                // Clearing the click flag and redrawing locks the options;
                                // removing the listener stops a second submit.
                                dataList.get(0).setClick(false);
                                adapter.notifyDataSetChanged();
                                confirmTV.setBackgroundColor(Color.parseColor("#502cb332"));
                                confirmTV.setOnClickListener(null);
                            } else {
                                result.printErrorMsg();
                            }
                        }
                    });
                    break;
            }
        }
    };

    public static QAndAFragment newInstance(String question, int questionId, List<LiveData.OptionListBean> dataList) {
        Bundle args = new Bundle();
        args.putString(QUESTION, question);
        args.putString(QUESTION_ID, String.valueOf(questionId));
        // The list is cast to Serializable so the bundle can hold it; init casts it back to a
        // List.
        args.putSerializable(OPTION_LIST, (Serializable) dataList);
        QAndAFragment fragment = new QAndAFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_q_and_a, container);
        init();
        return view;
    }

    /**
     * Stores the tapped option index on the first bean, where confirm reads it, then redraws the
     * list.
     */
    public void refresh(int position) {
        dataList.get(0).setPosition(position);
        adapter.notifyDataSetChanged();
    }

    private void init() {
        Bundle bundle = getArguments();
        dataList = (List<LiveData.OptionListBean>) bundle.getSerializable(OPTION_LIST);
        if (dataList != null && dataList.size() > 0) {
            questionId = bundle.getString(QUESTION_ID);
            // The button is active when nothing was submitted yet or the saved id belongs to a
            // different question; otherwise this question was already answered.
            if (TextUtils.isEmpty(Storage.getStringValue(mActivity, QUESTION_ID))
                    || !questionId.equals(Storage.getStringValue(mActivity, QUESTION_ID))) {
                dataList.get(0).setClick(true);
                confirmTV.setBackgroundColor(Color.parseColor("#2cb332"));
                confirmTV.setOnClickListener(clickListener);
            } else {
                dataList.get(0).setClick(false);
                confirmTV.setBackgroundColor(Color.parseColor("#502cb332"));
                confirmTV.setOnClickListener(null);
            }

            questionTV.setText(bundle.getString(QUESTION));
            adapter = new QAndAAdapter(mActivity, mInflater, dataList);
            optionMLV.setAdapter(adapter);
            confirmTV.setVisibility(View.VISIBLE);
        } else {
            questionTV.setText("暂无问题");
            confirmTV.setVisibility(View.GONE);

        }
    }

    public void update(LiveEggData.DataBean data) {
        // Only acts on a question not yet submitted; an update carrying the already answered id
        // leaves the screen unchanged.
        if (TextUtils.isEmpty(Storage.getStringValue(mActivity, QUESTION_ID))
                || !data.getQuestionId().equals(Storage.getStringValue(mActivity, QUESTION_ID))) {
            confirmTV.setBackgroundColor(Color.parseColor("#2cb332"));
            confirmTV.setOnClickListener(clickListener);
            questionId = data.getQuestionId();
            questionTV.setText(data.getQuestion());

            // An existing list is cleared and refilled in place, so an adapter already built on
            // this same list object sees the new options after notifyDataSetChanged.
            if (dataList == null) {
                dataList = new ArrayList<>();
            } else if (dataList.size() != 0) {
                dataList.clear();
            }

            for (int i = 0; i < data.getAnswer().size(); i++) {
                LiveData.OptionListBean optionListBean = new LiveData.OptionListBean();
                optionListBean.setItem(data.getAnswer().get(i).getItem());
                dataList.add(optionListBean);
            }
            // A new question starts with no choice made and with its options selectable.
            dataList.get(0).setPosition(-1);
            dataList.get(0).setClick(true);
            // The adapter exists only if init found options; otherwise it is created here on the
            // new list.
            if (adapter == null) {
                adapter = new QAndAAdapter(mActivity, mInflater, dataList);
                optionMLV.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            confirmTV.setVisibility(View.VISIBLE);
        }
    }
}
