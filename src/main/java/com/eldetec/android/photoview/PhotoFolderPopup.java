/*
 * Builds the list of image folders from MediaStore once, at construction, and shows it as a popup
 * list that slides in and out. Index 0 is always an aggregate folder of every image, followed by
 * one folder per MediaStore bucket. PhotoActivity reads folders by position through getPhotos and
 * learns of a new choice through PhotoFolderSelectListener. Closing plays an exit animation first
 * and uses the given Handler to finish the real dismissal 300 ms later.
 */
package com.eldetec.android.photoview;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekPopupWindow;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.photoview.entity.Photo;
import com.eldetec.android.photoview.entity.PhotoFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.R;

public class PhotoFolderPopup extends GeekPopupWindow {
    //延迟关闭弹窗用的handler
    private Handler handler;
    //listView
    private ListView photoFolderLv;
    private BaseAdapter listAdapter;
    //文件夹选中
    private int selectFolderPosition = 0;
    //图片文件夹列表
    private List<PhotoFolder> photoFolders;
    //事件监听
    private PhotoFolderSelectListener selectListener;

    /**
     * Queries MediaStore on the calling thread during construction, so the folder list is ready
     * before the first getPhotos call; handler must be non-null because dismiss posts to it.
     */
    public PhotoFolderPopup(GeekActivity activity, Handler handler) {
        super(activity);
        setContentView(R.layout.popup_photo_folder,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Window.getHeight() - Window.toPx(121), true);
        photoFolderLv = (ListView) findViewById(R.id.photo_folder);
        this.handler = handler;
        photoFolders = getAllPhotoFolder(activity);
        listAdapter = new ListAdapter();
        photoFolderLv.setAdapter(listAdapter);
        photoFolderLv.setOnItemClickListener(listItemClickListener);
    }

    /**
     * 获取指定文件夹的图片
     */
    public PhotoFolder getPhotos(int position) {
        // Positions index the list from getAllPhotoFolder, so 0 is the aggregate folder and any
        // other position must be below the folder count.
        return photoFolders.get(position);
    }

    /**
     * 设置文件夹选择监听
     */
    public void setSelectListener(PhotoFolderSelectListener selectListener) {
        this.selectListener = selectListener;
    }


    @Override
    public void showAtLocation(View anchor, int gravity, int x, int y) {
        // Shows the window first, then animates the list in.
        super.showAtLocation(anchor, gravity, x, y);
        //有动画播放
        photoFolderLv.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.bottom_in));
        photoFolderLv.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // The list is animated out and hidden at once, but the window stays up for 300 ms so the
        // animation can play; a dismiss during that delay posts another close.
        photoFolderLv.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.bottom_out));
        photoFolderLv.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotoFolderPopup.super.dismiss();
            }
        }, 300);
    }

    /**
     * 获取所有图片
     */
    public List<PhotoFolder> getAllPhotoFolder(Context context) {
        // Reads every external image newest first and puts each into the aggregate folder and its
        // bucket folder, the same Photo object in both. Example: rows A in bucket 5, B in bucket
        // 7, C in bucket 5 give all: A,B,C, then 5: A,C, then 7: B, with covers A, A and B. On any
        // exception the error is logged and the folders gathered so far are returned.
        List<PhotoFolder> list = new ArrayList<PhotoFolder>();
        String[] projImage = { // 必须引入的字段名称
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA};
        // Holds folders in display order: the aggregate first, then buckets in the order their
        // newest image appears.
        List<PhotoFolder> cityInfos = new ArrayList<PhotoFolder>();
        // Maps BUCKET_ID to its folder so later rows of the same bucket join it.
        HashMap<Integer, PhotoFolder> hashmap = new HashMap<Integer, PhotoFolder>();
        PhotoFolder photoFolder = new PhotoFolder();
        photoFolder.setFolderId(0);
        photoFolder.setFolderName("全部图片");
        photoFolder.setPhotoList(new ArrayList<Photo>());
        cityInfos.add(0, photoFolder);
        Cursor cur = null;
        try {
            cur = MediaStore.Images.Media.query(context.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projImage, "", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cur != null) {
                int bucketDisplayName = cur
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketId = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                while (cur.moveToNext()) {
                    int bucketid = cur.getInt(bucketId);
                    String bucketName = cur.getString(bucketDisplayName);
                    int _data = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                    int id = cur.getColumnIndex(MediaStore.Images.Media._ID);
                    int dateTaken = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    int thumbData = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                    int imageId = cur.getInt(id);
                    String path = cur.getString(_data);
                    long date = cur.getLong(dateTaken);
                    // thumbPath is read from the same DATA column as path, so both hold the same
                    // file path.
                    String thumbPath = cur.getString(thumbData);
                    if (path == null) {
                        continue;
                    }
                    File file = new File(path);
                    // Only files that exist and are non-empty are listed, so folder counts can be
                    // lower than the number of MediaStore rows.
                    if (file.exists() && file.length() > 0) {
                        Photo photo = new Photo();
                        photo.setPhotoId(imageId);
                        photo.setPhotoPath(path);
                        photo.setDateTaken(new Date(date));
                        photo.setThumbPath(thumbPath);
                        if (photoFolder.getCoverPhoto() == null) {
                            photoFolder.setCoverPhoto(photo);
                        }
                        photoFolder.getPhotoList().add(photo);
                        PhotoFolder pif = hashmap.get(bucketid);
                        // The first row of a new bucket creates its folder with the row's display
                        // name, this photo as cover, and appends it after the folders found so
                        // far.
                        if (pif == null) {
                            pif = new PhotoFolder();
                            pif.setPhotoList(new ArrayList<Photo>());
                            pif.setFolderId(bucketid);
                            pif.setFolderName(bucketName);
                            pif.setCoverPhoto(photo);
                            hashmap.put(bucketid, pif);
                            cityInfos.add(pif);
                        }
                        pif.getPhotoList().add(photo);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("PhotoFolderPopup", "Failed to load photo folders", e);
        } finally {
            // Closes the cursor whether the loop finished or threw.
            if (cur != null) {
                cur.close();
            }
        }
        // The aggregate folder was added before the query, so it stays at index 0 even when the
        // query fails or finds nothing.
        list.addAll(cityInfos);
        return list;
    }

    /**
     * 选择图片文件夹
     */
    public interface PhotoFolderSelectListener {
        void onItemSelect(PhotoFolder folder);
    }

    //listView item 点击事件
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectFolderPosition != position) {
                selectFolderPosition = position;
                listAdapter.notifyDataSetChanged();
                PhotoFolder folder = getPhotos(position);
                if (selectListener != null) {
                    selectListener.onItemSelect(folder);
                }
            }
            dismiss();
        }
    };

    //内部类
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_photo_folder, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PhotoFolder folder = photoFolders.get(position);

            Photo photo = folder.getCoverPhoto();

            // 没有图片时文件夹无封面
            if (photo != null) {
                GeekBitmap.display(viewHolder.photoIv, "file://" + photo.getPhotoPath());
            }

            viewHolder.folderNameTv.setText(folder.getFolderName());

            // Shows the folder's photo count followed by 张, e.g. 12张.
            viewHolder.folderSizeTv.setText(folder.getPhotoList().size() + "张");

            // Only the chosen folder's row shows the mark; the else branch clears it on recycled
            // rows.
            if (selectFolderPosition == position) {

                viewHolder.selectV.setVisibility(View.VISIBLE);

            } else {
                viewHolder.selectV.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView photoIv;
            private TextView folderNameTv;
            private TextView folderSizeTv;
            private View selectV;

            private ViewHolder(View view) {
                photoIv = (ImageView) view.findViewById(R.id.photo);
                folderNameTv = (TextView) view.findViewById(R.id.folder_name);
                folderSizeTv = (TextView) view.findViewById(R.id.folder_size);
                selectV = view.findViewById(R.id.select);
            }
        }

    }
}
