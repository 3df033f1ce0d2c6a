/*
 * Shows a looping banner: it inflates a layout holding a CircleViewPager and CircleIndicator and
 * fills the pager with one ImageView per picture. Each of the three banner setters builds its
 * image list, installs a new SimpleCirclePageAdapter, starts auto-scroll and binds the indicator.
 * They differ in what a tap does: open a goods page in WebActivity, open LiveNoticeActivity, or,
 * for HomeBanner lists, pass a permission check, an optional paid confirmation in isPay and then
 * click, which routes by banner type. A tapped "bannerVideo" banner is handed back through the
 * callback set with setCallback.
 */
package com.alritia.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.control.main.ClockInDetailsActivity;
import com.alritia.control.main.LiveNoticeActivity;
import com.alritia.control.main.SecondCourseActivity;
import com.alritia.control.main.UtilGridActivity;
import com.alritia.control.main.VodDetailActivity;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.entity.HomeBanner;
import com.alritia.utils.DialogUtil;
import com.alritia.utils.HttpUrl;
import com.alritia.utils.ViewUtil;
import com.alritia.view.viewpage.CircleIndicator;
import com.alritia.view.viewpage.CircleViewPager;
import com.alritia.view.viewpage.SimpleCirclePageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播图
 * 给图片添加banner适配器
 */
public class CarouselPagerView extends LinearLayout {

    /**
     * Filled by InjectedView.init during construction, from the inflated layout.
     */
    @FindViewById(id = R.id.circleViewPager)
    private CircleViewPager homeVp;
    @FindViewById(id = R.id.circleIndicator)
    private CircleIndicator circleIndicator;
    private Context mContext;
    /**
     * 监听
     */
    private ViewPager.OnPageChangeListener vpListener;
    /**
     * Kept in a field so the payment callback can dismiss it. Each paid tap replaces it with a new
     * dialog.
     */
    private HintDialog baoZiPayDialog;

    public CarouselPagerView(Context context) {
        super(context);
        initView(context);
    }

    public CarouselPagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarouselPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CarouselPagerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // attachToRoot true makes the inflated views children of this layout. This must happen
        // before InjectedView.init looks up their ids.
        LayoutInflater.from(context).inflate(R.layout.item_carousel_pager_view, this, true);
        InjectedView.init(this, this);
    }

    /**
     * 设置滑动监听
     */
    public CarouselPagerView setVpListener(ViewPager.OnPageChangeListener vpListener) {
        this.vpListener = vpListener;
        // addOnPageChangeListener adds rather than replaces, so calling this twice leaves both
        // listeners attached.
        if (homeVp != null && this.vpListener != null) {
            homeVp.addOnPageChangeListener(this.vpListener);
        }
        return this;
    }

    /**
     * 设置商品轮播图，点击打开商品详情
     */
    public void setShopBannerList(List<String> picLst, List<Integer> targeLst) {
        List<View> list = new ArrayList<>();
        ImageView image;

        // Pictures and targets are paired by index: tapping image i reads targeLst.get(i), so
        // targeLst needs at least as many entries as picLst.
        for (int i = 0; i < picLst.size(); i++) {
            image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GeekBitmap.display(image, picLst.get(i));
            // A final copy of the index is needed for the anonymous listener to capture. Each
            // image's listener keeps its own position.
            int finalI = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> params = new HashMap<>();
                    // The token and H5 version are read when the image is tapped, not when the
                    // banner is built.
                    params.put("accessToken", UserCache.getUser().getAccessToken());
                    params.put("id", String.valueOf(targeLst.get(finalI)));
                    params.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mContext, "商品详情", HttpUrl.getH5Url("https://api.app-host.example/goods/detail.htm", params), String.valueOf(targeLst.get(finalI)));
                }
            });

            list.add(image);
        }
        // Order matters here: the adapter is set before auto-scroll starts and before the
        // indicator reads the pager.
        SimpleCirclePageAdapter circlePageAdapter = new SimpleCirclePageAdapter(list);
        homeVp.setAdapter(circlePageAdapter);
        homeVp.startAutoScroll();
        circleIndicator.setCircleViewPager(homeVp);
        circlePageAdapter.notifyDataSetChanged();
    }

    /**
     * 设置轮播图，没有type
     */
    public void setLiveBannerList(List<String> picLst, List<Integer> targeLst) {
        List<View> list = new ArrayList<>();
        ImageView image;

        for (int i = 0; i < picLst.size(); i++) {
            image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GeekBitmap.display(image, picLst.get(i));
            int finalI = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiveNoticeActivity.startActivity(mContext, targeLst.get(finalI));
                }
            });

            list.add(image);
        }
        SimpleCirclePageAdapter circlePageAdapter = new SimpleCirclePageAdapter(list);
        homeVp.setAdapter(circlePageAdapter);
        homeVp.startAutoScroll();
        circleIndicator.setCircleViewPager(homeVp);
        circlePageAdapter.notifyDataSetChanged();
    }

    /**
     * 设置轮播图
     */
    public void setLiveBannerList(List<HomeBanner> bannerList) {
        List<View> list = new ArrayList<>();
        ImageView image;

        for (int i = 0; i < bannerList.size(); i++) {
            image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GeekBitmap.display(image, bannerList.get(i).getPic());
            int finalI = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Banners with no type do nothing when tapped. This guard also means click
                    // never sees an empty type.
                    if (TextUtils.isEmpty(bannerList.get(finalI).getType()))
                        return;
                    // isPay runs only when showNoPermissionDialog returns true for the banner's
                    // access role.
                    if (DialogUtil.newInstance().showNoPermissionDialog(ViewUtil.scanForActivity(mContext), bannerList.get(finalI).getAccessRole()))
                        isPay(bannerList.get(finalI));
                }
            });

            list.add(image);
        }
        SimpleCirclePageAdapter circlePageAdapter = new SimpleCirclePageAdapter(list);
        homeVp.setAdapter(circlePageAdapter);
        homeVp.startAutoScroll();
        circleIndicator.setCircleViewPager(homeVp);
        circlePageAdapter.notifyDataSetChanged();
    }

    /**
     * The pay dialog appears only if isPay is not "y" (any case), and price is neither "0" nor
     * empty. For example, isPay "n" with price "5" asks for 5 包子. Price "0", a null or empty
     * price, or isPay "Y" goes straight to click.
     */
    private void isPay(final HomeBanner banner) {
        if (!"y".equalsIgnoreCase(banner.getIsPay()) && !"0".equalsIgnoreCase(banner.getPrice()) && !TextUtils.isEmpty(banner.getPrice())) {
            baoZiPayDialog = new HintDialog(ViewUtil.scanForActivity(mContext), "包子支付", "查看该文章需要支付" + banner.getPrice() + "个包子，是否确认支付？", "确认支付", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only "video" banners are reported as video; every other type is charged as
                    // "article".
                    AlriTiaBo.browsePay(String.valueOf(banner.getTargetId()), "video".equals(banner.getType()) ? "video" : "article", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int code, Result result) {
                            // The dialog is closed whatever the result.
                            baoZiPayDialog.dismiss();
                            if (result.isSuccess()) {
                                // Marking the banner paid lets a later tap on the same banner skip
                                // the dialog.
                                banner.setIsPay("y");
                                click(banner);
                            } else {
                                DialogUtil.newInstance().showBaoZiBuyDialog(ViewUtil.scanForActivity(mContext), result);
                            }
                        }
                    });
                }
            });
            baoZiPayDialog.show();
        } else {
            click(banner);
        }
    }

    private void click(HomeBanner banner) {
        // Each type opens its own screen with targetId, title or category fields. "audio" and
        // unlisted types do nothing.
        switch (banner.getType()) {
            case "article": //文章
                ClockInDetailsActivity.startIntent(mContext, banner.getTargetId());
                break;
            case "consultReport": //咨询报告
                Map<String, String> params = new HashMap<>();
                params.put("accessToken", UserCache.getUser().getAccessToken());
                params.put("id", String.valueOf(banner.getTargetId()));
                params.put("h5Version", InitCache.getInit().getH5Version());
                WebActivity.startIntent(mContext, banner.getTitle(), HttpUrl.getH5Url("https://api.app-host.example/consult_report/album_list.htm", params), String.valueOf(banner.getTargetId()));
                break;
            case "audio": //音频
                break;
            case "indexGoods": //商品
                Map<String, String> params2 = new HashMap<>();
                params2.put("accessToken", UserCache.getUser().getAccessToken());
                params2.put("id", String.valueOf(banner.getTargetId()));
                params2.put("h5Version", InitCache.getInit().getH5Version());
                WebActivity.startIntent(mContext, "商品详情", HttpUrl.getH5Url("https://api.app-host.example/goods/detail.htm", params2), String.valueOf(banner.getTargetId()));
                break;
            case "task": //任务
                RewardDetailsActivity.startIntent(mContext, banner.getTargetId());
                break;
            case "teachingVideo": //入门教学视频
                // This case uses a fixed page with no token or id parameters.
                WebActivity.startIntent(mContext, "教学视频", "https://api.app-host.example/other/teaching_video.htm");
                break;
            case "video": //视频
                VodDetailActivity.startActivity(ViewUtil.scanForActivity(mContext), banner.getTargetId());
                break;
            case "liveHerald": //直播预告
                LiveNoticeActivity.startActivity(mContext, banner.getTargetId());
                break;
            case "categoryTool": //实用工具列表
                UtilGridActivity.startIntent(mContext, banner.getTitle(), banner.getDescription(), banner.getFirstCategory(), banner.getSecondCategory());
                break;
            case "courseVideo": //视频讲座
                SecondCourseActivity.actionStart(mContext, banner.getTitle(), banner.getTargetId());
                break;
            case "bannerVideo":
                // The video is forwarded only when it has a URL and a callback has been set.
                if (!TextUtils.isEmpty(banner.getVideoUrl()) && callback != null)
                    callback.select(banner);
                break;
        }
    }

    /**
     * Null until setCallback is called. Without it, "bannerVideo" taps are ignored.
     */
    private CarouselPagerViewCallBack callback;

    public CarouselPagerView setCallback(CarouselPagerViewCallBack callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Receives the banner whose "bannerVideo" entry was tapped, so the host can play its video.
     */
    public interface CarouselPagerViewCallBack {
        void select(HomeBanner banner);
    }
}
