/*
 * Binds ArticleListData entries to item_clock_in rows with thumbnail, title, introduction,
 * creation time, view count, like icon and like count. A tap on a row opens nothing here; it posts
 * a message with what 11 and the row position to the handler of a MainActivity host.
 * click(position) is the separate step that builds the article detail H5 address from the cached
 * user token, the article id and the cached H5 version and starts ClockInDetailsActivity with it.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.main.ClockInDetailsActivity;
import com.alritia.entity.ArticleListData;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大师打卡Adapter
 */
public class ClockInAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<ArticleListData> dataList;

    public ClockInAdapter(Activity mActivity, LayoutInflater mInflater, List<ArticleListData> dataList) {
        this.mActivity = mActivity;
        this.mInflater = mInflater;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and click index the list without a check.
        if (dataList != null) {
            return dataList.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder myView;
        // Inflate only for a fresh row; a recycled row reuses the holder from its tag, so each
        // field below is rewritten on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_clock_in, parent, false);
            myView = new ViewHolder(convertView);
            convertView.setTag(myView);
        } else {
            myView = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on each bind so it captures this row's position, not that of
        // the row the recycled view showed before.
        myView.mainRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any host other than MainActivity the tap is ignored.
                if (mActivity instanceof MainActivity) {
                    Message msg = Message.obtain();
                    msg.what = 11;
                    msg.arg1 = position;
                    ((MainActivity) mActivity).handler.sendMessage(msg);
                }
            }
        });

        myView.photoUSV.setImageData(dataList.get(position).getPicThumbnail());
        myView.titleTV.setText(dataList.get(position).getTitle());
        myView.introTV.setText(dataList.get(position).getIntroduction());
        myView.sourceTV.setText(dataList.get(position).getCreateTime());
        // String.valueOf turns the count into text; a bare int passed to setText would be read as
        // a string resource id.
        myView.lookNumTV.setText(String.valueOf(dataList.get(position).getBrowses()));
        // Only the exact value "y" shows the liked icon; null, empty or any other value shows the
        // unliked one. The isEmpty check runs first so equals is never called on null.
        if (!TextUtils.isEmpty(dataList.get(position).getIsLike()) && dataList.get(position).getIsLike().equals("y")) {
            myView.praiseIV.setBackgroundResource(R.mipmap.praise_t);
        }else {
            myView.praiseIV.setBackgroundResource(R.mipmap.praise_f);
        }
        myView.praiseNumTV.setText(String.valueOf(dataList.get(position).getLikes()));

        return convertView;
    }

    /**
     * 点击跳转
     * @param position
     */
    public void click(int position) {
        // The token comes from UserCache and the H5 version from InitCache, so both must return
        // objects when click runs; HttpUrl.getH5Url then combines these three parameters with the
        // base address.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", UserCache.getUser().getAccessToken());
        map.put("id", String.valueOf(dataList.get(position).getId()));
        map.put("h5Version", InitCache.getInit().getH5Version());
        // The same article id goes to the activity both as its own argument and inside the
        // address.
        ClockInDetailsActivity.startIntent(mActivity, String.valueOf(dataList.get(position).getId()),
                HttpUrl.getH5Url("https://api.studio-app.example/article/detail.htm", map));
    }

    private class ViewHolder {
        private RelativeLayout mainRL; //主内容区域
        private UploadSingleView photoUSV; //照片
        private TextView titleTV; //标题
        private TextView introTV; //介绍
        private TextView sourceTV; //来源
        private TextView lookNumTV; //浏览量
        private ImageView praiseIV; //赞
        private TextView praiseNumTV; //点赞数量

        private ViewHolder(View view) {
            mainRL = (RelativeLayout) view.findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) view.findViewById(R.id.photo);
            titleTV = (TextView) view.findViewById(R.id.title);
            introTV = (TextView) view.findViewById(R.id.intro);
            sourceTV = (TextView) view.findViewById(R.id.source);
            lookNumTV = (TextView) view.findViewById(R.id.lookNum);
            praiseIV = (ImageView) view.findViewById(R.id.praise);
            praiseNumTV = (TextView) view.findViewById(R.id.praiseNum);
        }
    }
}
