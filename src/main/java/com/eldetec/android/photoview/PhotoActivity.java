/*
 * Lets the user pick photos from the device's image folders, take a new one with the camera, or
 * crop one, and hands the choice back to the launching activity as a result. The options come from
 * the launching intent and are read in onCreate before the grid is built. PhotoFolderPopup
 * supplies the folder lists, and its selection callback swaps the list the grid shows. A tap on
 * the grid either starts the camera, starts a crop, returns a single photo, or toggles the photo
 * in selectPhotos, which the grid, the counters and PreviewActivity all read. currentPhoto carries
 * the path of the file an outside app is about to write, through the round trip to
 * onActivityResult and across activity recreation.
 */
package com.eldetec.android.photoview;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.photoview.entity.Photo;
import com.eldetec.android.photoview.entity.PhotoFolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.R;

public class PhotoActivity extends GeekActivity implements PhotoCode {


    /**
     * Request code of the camera round trip; onActivityResult switches on it.
     */
    private static final int TAKE_PICTURE = 1;

    /**
     * Request code of the crop round trip; by the time it returns, currentPhoto already points at
     * the crop output.
     */
    private static final int CUT_PICTURE = 2;

    /**
     * getCurrentPhoto creates this directory before use, as getCutPhoto does for CUT_PATH.
     */
    private static final String CAMERA_PATH = Environment.getExternalStorageDirectory()
            + "/DCIM/Camera/";

    /**
     * The trailing slash lets getCutPhoto append a file name directly; crop results named CUT_
     * land here.
     */
    private static final String CUT_PATH = Environment.getExternalStorageDirectory()
            + "/DCIM/Cut/";

    private View backV;

    //GridView
    private GridView photoGv;
    /**
     * Reads the photos field on each call, so reassigning photos and calling notifyDataSetChanged
     * is enough to switch folders.
     */
    private BaseAdapter gridAdapter;

    //选择文件夹
    private TextView showFolderTv;

    //照片文件夹
    private PhotoFolderPopup folderPopup;

    //完成按钮
    private TextView completeBtn;
    //预览按钮
    private TextView previewTv;

    //图片数组
    private List<Photo> photos;
    //最大选择数量
    private int maxPhotoNum = 1;
    //裁剪
    private boolean isCrop = false;
    //显示相机位置
    private boolean isCamera = true;
    //裁剪比例
    private int aspectX = -1;
    /**
     * -1 on either side means no fixed ratio; cropPhoto sends the ratio only when both are
     * positive.
     */
    private int aspectY = -1;

    //选择照片
    private List<Photo> selectPhotos;

    //当前照片
    private Photo currentPhoto;

    /**
     * Dispatches by view id to back, folder, preview and complete; preview and complete act only
     * on a non-empty selection, otherwise a toast asks the user to pick a photo.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                mActivity.finish();
            } else if (v.getId() == R.id.show_folder) {
                // A second tap on the folder label closes the list instead of showing it again.
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.showAtLocation(showFolderTv, Gravity.BOTTOM, 0, Window.toPx(48));
                }
            } else if (v.getId() == R.id.preview) {
                //预览
                if (selectPhotos.size() > 0) {
                    // 跳转到预览
                    Intent intent = new Intent(mActivity, PreviewActivity.class);
                    // The list travels as a Serializable extra, so every Photo in it must be
                    // serializable for the preview to open.
                    intent.putExtra(PreviewActivity.PHOTOS, (Serializable) selectPhotos);
                    startActivity(intent);
                } else {
                    PrintUtil.toastMakeText("请选择照片");
                }
            } else if (v.getId() == R.id.complete) {
                //完成
                if (selectPhotos.size() > 0) {
                    // A multi-select result goes back as the whole list under PHOTOS; single picks
                    // use PHOTO.
                    returnPhoto("PHOTOS", (Serializable) selectPhotos);
                } else {
                    PrintUtil.toastMakeText("请选择照片");
                }
            }

        }
    };

    /**
     * Replaces the grid's list with the chosen folder's photos; selectPhotos is left as is, so
     * picks made in one folder survive a switch to another.
     */
    private PhotoFolderPopup.PhotoFolderSelectListener selectListener = new PhotoFolderPopup.PhotoFolderSelectListener() {
        @Override
        public void onItemSelect(PhotoFolder folder) {
            photos = folder.getPhotoList();
            gridAdapter.notifyDataSetChanged();
            showFolderTv.setText(folder.getFolderName());
        }
    };

    /**
     * Decides what a grid tap means, in this order: the camera tile starts a capture, crop mode
     * starts a crop, single-select mode returns at once, and otherwise the tap toggles the photo
     * in selectPhotos.
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Photo photo = photos.get(position);
            if (photo.getPhotoPath().contains("drawable://")) {
                //拍照
                currentPhoto = getCurrentPhoto();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Android 7 shared yields a content Uri, and the write grant added next lets
                // the camera app write the file through it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, shared(mActivity, currentPhoto.getPhotoPath()));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());
                // Asks for the image in the output file only, not as a bitmap in the result.
                intent.putExtra("return-data", false);
                mActivity.startActivityForResult(intent, TAKE_PICTURE);
            } else {
                //判断是拍照还是选择照片
                if (isCrop) {
                    cropPhoto(photo.getPhotoPath());
                } else {
                    if (maxPhotoNum == 1) {
                        //返回
                        returnPhoto("PHOTO", photo);
                        // Returns before touching the selection, since the activity is finishing.
                        return;
                    }
                    if (selectPhotos.contains(photo)) {
                        // 取消选择
                        selectPhotos.remove(photo);
                    } else {
                        // 选择照片
                        if (selectPhotos.size() >= maxPhotoNum) {
                            // At the limit further picks are ignored without feedback: with
                            // maxPhotoNum 3 and three selected, a fourth tap does nothing, while
                            // tapping a selected one drops the count to 2.
                            return;
                        }
                        selectPhotos.add(photo);
                    }
                    // 刷新适配器
                    gridAdapter.notifyDataSetChanged();
                    // Brings the check marks and the counter labels in line with the new selection
                    // size.
                    initText(selectPhotos.size());
                }
            }
        }
    };

    /**
     * Order matters: the popup must exist before folder 0 can be read, and the intent options must
     * be read before the camera tile is inserted and before initText uses maxPhotoNum.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending output path if the activity was recreated while the camera or crop
        // app was in front, so onActivityResult still knows which file was written.
        if (savedInstanceState != null) {
            currentPhoto = (Photo) savedInstanceState.getSerializable("CURRENT_PHOTO");
        }
        setContentView(R.layout.activity_photo);
        initViews();
        folderPopup = new PhotoFolderPopup(mActivity, new Handler());
        // Folder 0 is always the aggregate folder built by PhotoFolderPopup, so the grid starts on
        // every photo.
        photos = folderPopup.getPhotos(0).getPhotoList();
        initIntentData();
        if (isCamera) {
            Photo photo = new Photo();
            photo.setPhotoPath("drawable://" + R.drawable.ic_camera);
            // The camera tile sits at index 0; onActivityResult relies on this when it inserts a
            // new shot at index 1.
            photos.add(0, photo);
        }

        gridAdapter = new GridAdapter();
        photoGv.setAdapter(gridAdapter);
        photoGv.setOnItemClickListener(gridItemClickListener);
        folderPopup.setSelectListener(selectListener);
        backV.setOnClickListener(clickListener);
        showFolderTv.setOnClickListener(clickListener);
        previewTv.setOnClickListener(clickListener);
        completeBtn.setOnClickListener(clickListener);
        selectPhotos = new ArrayList<Photo>();
        // Sets the initial button texts, or hides the buttons in single-select mode.
        initText(selectPhotos.size());
    }

    private void initViews() {
        backV = findViewById(R.id.back);
        photoGv = (GridView) findViewById(R.id.grid_view);
        showFolderTv = (TextView) findViewById(R.id.show_folder);
        completeBtn = (TextView) findViewById(R.id.complete);
        previewTv = (TextView) findViewById(R.id.preview);
    }


    /**
     * 初始化Intent传递数据
     */
    private void initIntentData() {
        Intent intent = getIntent();
        // Defaults: SELECT_PHOTO_NUM gives single selection, CROP_PHTOT no crop, RATIO_X and
        // RATIO_Y no fixed ratio, CAMERA shows the camera tile.
        maxPhotoNum = intent.getIntExtra("SELECT_PHOTO_NUM", 1);
        isCrop = intent.getBooleanExtra("CROP_PHTOT", false);
        aspectX = intent.getIntExtra("RATIO_X", -1);
        aspectY = intent.getIntExtra("RATIO_Y", -1);
        isCamera = intent.getBooleanExtra("CAMERA", true);
    }

    /**
     * Updates the labels for size selected photos; a maxPhotoNum of 0 or less is clamped to 1 here
     * and then treated as single select, which hides both buttons.
     */
    private void initText(int size) {
        if (maxPhotoNum <= 1) {
            //启用单选
            maxPhotoNum = 1;
            completeBtn.setVisibility(View.GONE);
            previewTv.setVisibility(View.GONE);
        } else {
            // Example: 2 of 9 selected gives 完成(2/9) and 预览(2); with none selected the preview
            // label carries no count.
            completeBtn.setText("完成(" + size + "/" + maxPhotoNum + ")");
            if (size > 0) {
                previewTv.setText("预览(" + size + ")");
            } else {
                previewTv.setText("预览");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the planned output path across recreation; onCreate reads it back under the same
        // key.
        outState.putSerializable("CURRENT_PHOTO", currentPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed camera or crop run changes nothing; currentPhoto keeps the planned
        // path but it is not used.
        if (resultCode != RESULT_OK) {
            return;
        }
        //通知系统刷新相册
        sendScannerBroad(currentPhoto.getPhotoPath());
        // currentPhoto is the camera output for TAKE_PICTURE and the crop output for CUT_PICTURE,
        // because cropPhoto reassigns it before launching.
        switch (requestCode) {
            case TAKE_PICTURE:
                //拍照
                if (isCrop) {
                    // In crop mode the fresh shot goes straight to the crop app, and its result
                    // comes back as CUT_PICTURE.
                    cropPhoto(currentPhoto.getPhotoPath());
                    return;
                }
                if (maxPhotoNum == 1) {
                    returnPhoto("PHOTO", currentPhoto);
                    break;
                }
                // One new Photo with the same date and path is put into both the selection and the
                // grid list.
                Photo photo = new Photo();
                photo.setDateTaken(currentPhoto.getDateTaken());
                photo.setPhotoPath(currentPhoto.getPhotoPath());
                // The new shot is preselected only while there is room: with maxPhotoNum 3 and
                // three selected it is shown but not selected.
                if (selectPhotos.size() < maxPhotoNum) {
                    selectPhotos.add(0, photo);
                    initText(selectPhotos.size());
                }
                // Index 1 puts it right after the camera tile, which is at index 0 whenever this
                // branch runs, since the capture started from that tile.
                photos.add(1, photo);
                gridAdapter.notifyDataSetChanged();
                //刷新数据
                break;
            case CUT_PICTURE:
                //裁剪
                returnPhoto("PHOTO", currentPhoto);
                break;
        }
    }

    /**
     * Starts the system crop activity on path and sends its output to a new CUT_ file;
     * currentPhoto is replaced before launching so the result returns the cropped file, not the
     * source.
     */
    private void cropPhoto(String path) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(shared(mActivity, path), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Example: RATIO_X 1 and RATIO_Y 1 fixes a square; the default -1 leaves the crop free.
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        currentPhoto = getCutPhoto();
        Uri output = shared(mActivity, currentPhoto.getPhotoPath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The output also goes in the clip data, so that the write grant covers it.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        // A read grant for the source image and a write grant for the output file, both needed
        // when the Uris are content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        mActivity.startActivityForResult(intent, CUT_PICTURE);
    }

    /**
     * The Uri that another app is handed for a file: from Android 7 a file:// Uri may not leave the
     * app, so it is the app's FileProvider's (authority: package name + ".provider").
     */
    public static Uri shared(Context context, String path) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path))
                : Uri.parse("file://" + path);
    }

    /**
     * 发送广播通知系统刷新相册
     */
    private void sendScannerBroad(String filePath) {
        // Asks the media scanner to index the new file, using a plain file Uri built from the path
        // rather than the Uri from shared.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        mActivity.sendBroadcast(intent);
    }

    /**
     * Plans the camera output file under CAMERA_PATH, named IMG_ plus the current date and time to
     * the second in yyyyMMdd_HHmmss form plus .jpg; the camera app writes the file itself.
     */
    private Photo getCurrentPhoto() {
        Date date = new Date();
        String photoFileName = "IMG_" + TimeUtil.parseString("yyyyMMdd_HHmmss", date);
        File dir = new File(CAMERA_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String photoPath = CAMERA_PATH + photoFileName + ".jpg";
        Photo photo = new Photo();
        photo.setDateTaken(date);
        photo.setPhotoPath(photoPath);
        return photo;
    }

    /**
     * Same as getCurrentPhoto, but with the CUT_ prefix under CUT_PATH, for crop output.
     */
    private Photo getCutPhoto() {
        Date date = new Date();
        String photoFileName = "CUT_" + TimeUtil.parseString("yyyyMMdd_HHmmss", date);
        File file = new File(CUT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        String photoPath = CUT_PATH + photoFileName + ".jpg";
        Photo photo = new Photo();
        photo.setDateTaken(date);
        photo.setPhotoPath(photoPath);
        return photo;
    }

    /**
     * 返回图片
     */
    private void returnPhoto(String key, Serializable photo) {
        // Reuses the launching intent, so the caller gets its own extras back plus the photo under
        // key.
        Intent intent = getIntent();
        intent.putExtra(key, photo);
        setResult(RESULT_OK, intent);
        // Finishing right after setResult delivers the result to the caller.
        mActivity.finish();
    }

    //内部类
    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The camera tile, when present, is counted as it is an entry in photos.
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Photo; the click listener looks the photo up in photos
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is given, and its ViewHolder travels as
            // the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_photo, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Photo photo = photos.get(position);
            if (photo.getPhotoPath().contains("drawable://")) {
                viewHolder.selectV.setVisibility(View.GONE);
                GeekBitmap.display(viewHolder.photoIv, photo.getPhotoPath());
            } else {
                // Selection marks appear only in multi-select mode.
                viewHolder.selectV.setVisibility(maxPhotoNum == 1 ? View.GONE : View.VISIBLE);
                GeekBitmap.display(viewHolder.photoIv, "file://" + photo.getPhotoPath());
            }
            // Both branches set the background because the view may be recycled from a row in the
            // other state.
            if (selectPhotos.contains(photo)) {
                viewHolder.selectV.setBackgroundResource(R.drawable.ic_select_on);
            } else {
                viewHolder.selectV.setBackgroundResource(R.drawable.ic_select);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView photoIv;
            private View selectV;

            private ViewHolder(View view) {
                photoIv = (ImageView) view.findViewById(R.id.photo);
                selectV = view.findViewById(R.id.select);
            }
        }
    }
}
