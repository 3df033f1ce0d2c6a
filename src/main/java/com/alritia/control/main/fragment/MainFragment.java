package com.alritia.control.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.FragmentListPagerAdapter;
import com.alritia.bo.HomeBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.Storage;
import com.alritia.control.BaseFragment;
import com.alritia.control.main.SearchActivity;
import com.alritia.dialog.DateTimeDialog;
import com.alritia.dialog.GuideDialog;
import com.alritia.entity.BrowseData;
import com.alritia.entity.HomeBanner;
import com.alritia.view.CarouselPagerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts four tabbed pages whose index order (0 big class, 1 audio, 2 clock-in, 3 util) is shared
 * by fragmentList, redViews, the mLine radio children and the tab click handler, so all four must
 * change together.
 */
public class MainFragment extends BaseFragment {
    /**
     * Public so callers outside this fragment can reach the clock-in page directly.
     */
    public ClockInFragment clockInFragment;
    @FindViewById(id = R.id.search)
    private TextView mSearch;
    @FindViewById(id = R.id.tv_class)
    private TextView tvClass;
    @FindViewById(id = R.id.filtrate)
    private ImageButton mFiltrate;
    @FindViewById(id = R.id.big_class)
    private TextView mBigClass;
    @FindViewById(id = R.id.tv_audio)
    private TextView mTvAudio;
    @FindViewById(id = R.id.clock_in)
    private TextView mClockIn;
    @FindViewById(id = R.id.util)
    private TextView mUtil;
    @FindViewById(id = R.id.line)
    private RadioGroup mLine;
    /**
     * 功能小工具
     */
    @FindViewById(id = R.id.util_layout)
    private RelativeLayout mUtilLayout;
    @FindViewById(id = R.id.big_class_layout)
    private RelativeLayout mBigClassLayout;
    @FindViewById(id = R.id.clock_in_layout)
    private RelativeLayout mClockInLayout;
    @FindViewById(id = R.id.audio_layout)
    private RelativeLayout mAudioLayout;
    /**
     * 红点
     */
    @FindViewById(id = R.id.audio_red)
    private View mAudioRed;
    @FindViewById(id = R.id.big_class_red)
    private View mBigClassRed;
    @FindViewById(id = R.id.clock_in_red)
    private View mClockInRed;
    @FindViewById(id = R.id.util_red)
    private View mUtilRed;
    @FindViewById(id = R.id.pager)
    private ViewPager mPager;
    @FindViewById(id = R.id.view_pager_banner)
    private CarouselPagerView vpBanner;
    /**
     * Red dots in tab order; filled in init(), so it is null until onCreateView has run.
     */
    private View[] redViews;
    private DateTimeDialog dateTimeDialog;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * 已看到文章红点ID
     */
    private int[] browseIds = new int[]{0, 0, 0, 0};
    /**
     * 最新的
     */
    private int[] browseNewestIds = new int[]{0, 0, 0, 0};
    private BigClassFragment bigClassFragment;
    private UtilFragment utilFragment;
    private GuideDialog guideDialog;
    private List<HomeBanner> homeBannerList = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Each page change also refreshes the dots, so a dot can appear while the user
            // switches tabs.
            switchNavigation(position);
            red();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dateTimeDialog.dismiss();
                    break;
                case R.id.confirm:
                    confirmFiltrate();
                    break;
            }
        }
    };
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search:
                    SearchActivity.startIntent(mActivity);
                    break;
                case R.id.big_class_layout:
                    mPager.setCurrentItem(0);
                    break;
                case R.id.audio_layout:
                    mPager.setCurrentItem(1);
                    break;
                case R.id.clock_in_layout:
                    // The clock-in guide is shown before the page switches and only the first time
                    // this tab is opened.
                    guideClockIn();
                    mPager.setCurrentItem(2);
                    break;
                case R.id.util_layout:
                    mPager.setCurrentItem(3);
                    break;
                case R.id.filtrate:
                    // The dialog is created once and reused, so the dates picked earlier stay
                    // selected.
                    if (dateTimeDialog == null) {
                        dateTimeDialog = new DateTimeDialog(mActivity, dialogListener);
                    }
                    dateTimeDialog.show();
                    break;
            }
        }
    };

    /**
     * Marks the tab at index as read by copying the newest ID into the seen IDs. The dot is hidden
     * right away and red() then checks again with fresh server data.
     */
    public void setBrowseNewestId(int index) {
        browseIds[index] = browseNewestIds[index];
        redViews[index].setVisibility(View.GONE);
        red();
    }

    public interface MainFragmentCallBack {
        void select(HomeBanner homeBanner);
    }

    private MainFragmentCallBack callback;
    /**
     * 视图创建前（MainActivity 冷启动时）收到的个推类型，onCreateView 中再设置
     */
    private String geTuiType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_main, container);
        init();
        setGeTuiType(geTuiType);
        red();
        guideMain();
        getBanner();
        return view;
    }

    private void init() {
        // Order must match the pager pages so that redViews[i] belongs to page i.
        redViews = new View[]{mBigClassRed, mAudioRed, mClockInRed, mUtilRed};
        mSearch.setOnClickListener(listener);
        mBigClassLayout.setOnClickListener(listener);
        mAudioLayout.setOnClickListener(listener);
        mClockInLayout.setOnClickListener(listener);
        mUtilLayout.setOnClickListener(listener);
        // Starts with the first indicator checked to match page 0, because the pager fires no
        // selection callback for its initial page.
        mLine.check(mLine.getChildAt(0).getId());
        mFiltrate.setOnClickListener(listener);

        bigClassFragment = BigClassFragment.newInstance();
        clockInFragment = ClockInFragment.newInstance();
        utilFragment = UtilFragment.newInstance();
        fragmentList.add(bigClassFragment);
        fragmentList.add(MainAudioFragment.newInstance());
        fragmentList.add(clockInFragment);
        fragmentList.add(utilFragment);
        // A limit of 3 with four pages keeps every page alive, so clockInFragment and the others
        // keep their state when the user switches tabs.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(new FragmentListPagerAdapter(mFManager, fragmentList));
        mPager.setOnPageChangeListener(pageChangeListener);
        vpBanner.setVpListener(vpListener);
        vpBanner.setCallback(mCarouselPagerViewCallBack);
    }

    /**
     * Asks the server for the newest article ID per tab. A dot shows only when that ID differs
     * from the last one seen. On the first answer for a tab the seen ID is 0 and is seeded, so no
     * dot appears.
     */
    private void red() {
        HomeBo.browseNewestId(new ResultCallBack() {
            @Override
            public void onSuccess(int type, Result result) {
                if (result.isSuccess()) {
                    BrowseData browseData = result.getObj(BrowseData.class);
                    int[] list = browseData.getList();
                    // The server lists video, article, tool: they belong to tabs 0, 2 and 3. The
                    // audio tab (1) has no newest ID, so its dot stays hidden.
                    for (int i = 0; i < list.length; i++) {
                        int tab = i == 0 ? 0 : i + 1;
                        browseNewestIds[tab] = list[i];
                        if (browseIds[tab] == 0) {
                            browseIds[tab] = browseNewestIds[tab];
                        }
                        redViews[tab].setVisibility(browseIds[tab] == browseNewestIds[tab] ? View.GONE : View.VISIBLE);
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Compares the dash-separated start and end fields numerically, in order. For example "9"
     * comes before "10", which a plain string comparison would get wrong. An end date earlier than
     * the start is rejected and leaves the dialog open; equal dates are accepted.
     */
    private void confirmFiltrate() {
        String startDate = dateTimeDialog.getStartDate();
        String overDate = dateTimeDialog.getOverDate();
        String[] startDates = startDate.split("-");
        String[] overDates = overDate.split("-");
        if (Integer.parseInt(startDates[0]) > Integer.parseInt(overDates[0])) {
            PrintUtil.toastMakeText("结束时间不能小于起始时间");
            return;
        } else if (Integer.parseInt(startDates[0]) == Integer.parseInt(overDates[0])) {
            if (Integer.parseInt(startDates[1]) > Integer.parseInt(overDates[1])) {
                PrintUtil.toastMakeText("结束时间不能小于起始时间");
                return;
            } else if (Integer.parseInt(startDates[1]) == Integer.parseInt(overDates[1])) {
                if (Integer.parseInt(startDates[2]) > Integer.parseInt(overDates[2])) {
                    PrintUtil.toastMakeText("结束时间不能小于起始时间");
                    return;
                }
            }
        }
        dateTimeDialog.dismiss();
        // Only the clock-in page is filtered, which is why the filter button is shown only on page
        // 2.
        clockInFragment.refreshClockInData(startDate, overDate);
    }

    private void switchNavigation(int position) {
        mBigClass.setTextColor(getResources().getColor(R.color.defaultText));
        mTvAudio.setTextColor(getResources().getColor(R.color.defaultText));
        mClockIn.setTextColor(getResources().getColor(R.color.defaultText));
        mUtil.setTextColor(getResources().getColor(R.color.defaultText));
        switch (position) {
            case 0:
                mBigClass.setTextColor(getResources().getColor(R.color.login));
                mFiltrate.setVisibility(View.GONE);
                break;
            case 1:
                mTvAudio.setTextColor(getResources().getColor(R.color.login));
                mFiltrate.setVisibility(View.GONE);
                break;
            case 2:
                mClockIn.setTextColor(getResources().getColor(R.color.login));
                mFiltrate.setVisibility(View.VISIBLE);
                break;
            case 3:
                mUtil.setTextColor(getResources().getColor(R.color.login));
                mFiltrate.setVisibility(View.GONE);
                break;
        }
        // Moves the underline indicator to the same index as the page.
        mLine.check(mLine.getChildAt(position).getId());
    }

    private void guideMain() {
        if (!Storage.getBooleanValue(mActivity, "guideMain")) {
            // The flag is stored before the dialog shows, so the guide appears at most once while
            // the stored value lasts.
            Storage.setBooleanValue(mActivity, "guideMain", true);
            new GuideDialog(mActivity, 0).show();
        }
    }

    private void guideClockIn() {
        if (!Storage.getBooleanValue(mActivity, "guideClockIn")) {
            Storage.setBooleanValue(mActivity, "guideClockIn", true);
            new GuideDialog(mActivity, 1).show();
        }
    }

    private void getBanner() {
        // Cleared before the request because the carousel and vpListener both read this same list.
        homeBannerList.clear();
        HomeBo.banner_list(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int type, Result result) {
                if (result.isSuccess()) {
                    homeBannerList.addAll(result.getListObj(HomeBanner.class));

                    // An empty result hides the carousel instead of showing empty pages.
                    if (homeBannerList != null && !homeBannerList.isEmpty()) {
                        vpBanner.setLiveBannerList(homeBannerList);
                        vpBanner.setVisibility(View.VISIBLE);
                    } else {
                        vpBanner.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    private ViewPager.OnPageChangeListener vpListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The carousel can report positions beyond the list size, so the index wraps. For
            // example, with 3 banners position 7 maps to banner 1. The class label shows only for
            // "liveHerald" banners.
            tvClass.setVisibility(homeBannerList != null && !homeBannerList.isEmpty() && "liveHerald".equalsIgnoreCase(homeBannerList.get(position % homeBannerList.size()).getType()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private CarouselPagerView.CarouselPagerViewCallBack mCarouselPagerViewCallBack = new CarouselPagerView.CarouselPagerViewCallBack() {

        @Override
        public void select(HomeBanner homeBanner) {
            // A banner tap is ignored until setCallback has been called.
            if (callback != null) {
                callback.select(homeBanner);
            }
        }
    };

    /**
     * Returns this so the call can be chained after creation.
     */
    public MainFragment setCallback(MainFragmentCallBack mainFragmentCallBack) {
        this.callback = mainFragmentCallBack;
        return this;
    }

    /**
     * 个推消息点击设置进入app显示的界面按钮
     */
    public void setGeTuiType(String geTuiType) {
        // Views are bound only after onCreateView: until then the type is kept, and onCreateView
        // sets it. performClick runs the same handler as a tap, including the clock-in guide.
        this.geTuiType = mPager == null ? geTuiType : null;
        if (TextUtils.isEmpty(geTuiType)) {
            return;
        }

        switch (geTuiType) {
            case "courseList":
                if (mBigClassLayout != null) {
                    mBigClassLayout.performClick();
                }
                break;
            case "articleList":
                if (mClockInLayout != null) {
                    mClockInLayout.performClick();
                }
                break;
            case "toolList":
                if (mUtilLayout != null) {
                    mUtilLayout.performClick();
                }
                break;
        }
    }
}
