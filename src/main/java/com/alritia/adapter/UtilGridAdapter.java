/*
 * Binds tool items to grid cells that show a thumbnail and a title, and turns a tap into a message
 * for the host screen instead of opening anything. A host that is one of three known grid
 * activities receives its own PERMISSION code with the position, runs its checks and then calls
 * click. click builds the request parameters and opens the tool detail page at an H5 address. The
 * optional intro and title, when set, replace each item's own category text.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.RefreshGridActivity;
import com.alritia.control.main.SearchUtilActivity;
import com.alritia.control.main.UtilDetailActivity;
import com.alritia.control.main.UtilGridActivity;
import com.alritia.entity.UtilData;
import com.alritia.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工具网格。点击一项时把位置交给宿主页面的 handler（what 为宿主的 PERMISSION，arg1 为位置），
 * 宿主做权限和包子支付判断，通过后调用 click(position) 打开工具详情。
 */
public class UtilGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<UtilData> dataList;
    /**
     * 工具详情页显示的简介和标题（工具所在的分类）。为空时用每项自己的分类描述和名称。
     */
    private String intro;
    private String title;

    public UtilGridAdapter(Activity activity, LayoutInflater inflater, List<UtilData> data) {
        // With intro and title left null, the detail page uses each item's second-category
        // description and name.
        this(activity, inflater, data, null, null);
    }

    /**
     * The list is kept by reference, not copied, so later changes show once notifyDataSetChanged
     * is called.
     */
    public UtilGridAdapter(Activity activity, LayoutInflater inflater, List<UtilData> data, String intro, String title) {
        this.mActivity = activity;
        this.mInflater = inflater;
        this.dataList = data;
        this.intro = intro;
        this.title = title;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside the list; the grid asks only for positions below getCount.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a cell only when no recycled view is given; a recycled view already holds its
        // ViewHolder in the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_util_grid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every bind so a recycled cell sends its current position. A host that is none
        // of the three grid screens ignores the tap.
        holder.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof UtilGridActivity) {
                    sendPermission(((UtilGridActivity) mActivity).handler, UtilGridActivity.PERMISSION, position);
                } else if (mActivity instanceof SearchUtilActivity) {
                    sendPermission(((SearchUtilActivity) mActivity).handler, SearchUtilActivity.PERMISSION, position);
                } else if (mActivity instanceof RefreshGridActivity) {
                    sendPermission(((RefreshGridActivity) mActivity).handler, RefreshGridActivity.PERMISSION, position);
                }
            }
        });
        // Reads the item at the current position on every bind, so after notifyDataSetChanged a
        // cell shows the latest content of the list.
        holder.photoUSV.setImageData(dataList.get(position).getPicThumbnail());
        holder.titleTV.setText(dataList.get(position).getTitle());
        return convertView;
    }

    private void sendPermission(Handler handler, int what, int position) {
        // Message.obtain takes a message from the shared pool; the host receives what set to its
        // PERMISSION code and arg1 set to the position.
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = position;
        handler.sendMessage(message);
    }

    /**
     * 打开工具详情（权限和支付已由宿主判断）
     */
    public void click(int position) {
        // Needs a logged-in user and cached init data for the access token and H5 version, and a
        // position inside the list.
        UtilData data = dataList.get(position);
        // The same map supplies the query parameters to HttpUrl.getH5Url and the id passed as the
        // last argument; for example an item with id 42 sends "42" in both places.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", UserCache.getUser().getAccessToken());
        map.put("id", String.valueOf(data.getId()));
        map.put("h5Version", InitCache.getInit().getH5Version());
        // The intro and title given to the constructor win when they are not null; otherwise the
        // item's own category description and name are used.
        UtilDetailActivity.startActivity(mActivity,
                intro != null ? intro : data.getSecondCategoryDescription(),
                title != null ? title : data.getSecondCategoryName(),
                HttpUrl.getH5Url("https://api.appserver.example/consult_report/album_detail.htm", map),
                map.get("id"));
    }

    /**
     * Keeps the three child views of a cell so that a rebind does not search the layout again.
     */
    private class ViewHolder {
        private LinearLayout mainLL;
        private UploadSingleView photoUSV;
        private TextView titleTV;

        private ViewHolder(View view) {
            mainLL = (LinearLayout) view.findViewById(R.id.mainLayout);
            photoUSV = (UploadSingleView) view.findViewById(R.id.photo);
            titleTV = (TextView) view.findViewById(R.id.title);
        }
    }
}
