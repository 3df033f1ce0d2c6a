/*
 * Lets the user submit an answer to a reward task: it shows the task passed in by the caller,
 * collects a text answer and up to nine photos, and sends them. Photos come through the add tile,
 * which checks storage permission, opens a camera-or-gallery dialog and returns through
 * onActivityResult, where each file path is handed to the upload grid. Submitting goes through a
 * confirmation dialog into confirm(), which sends the typed text and the grid's image URL string
 * and returns REFRESH to the caller on success. The pending camera photo path is kept in the saved
 * instance state so it survives recreation of the activity.
 */
package com.alritia.control.reward;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadGridLayout;
import com.eldetec.android.oss.views.UploadImageView;
import com.eldetec.android.oss.views.UploadSingleView;
import com.eldetec.android.photoview.entity.Photo;
import com.alritia.R;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.RewardBo;
import com.alritia.cache.InitCache;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.PhotoDialog;
import com.alritia.dialog.WaitDialog;
import com.alritia.entity.RewardData;
import com.alritia.view.NineGridLayout;

import java.io.File;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我要揭榜：提交悬赏任务的揭榜内容
 */
public class OperateActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    /**
     * Camera captures are written here on external storage; getCurrentPhoto creates the folder if
     * it is missing.
     */
    private static final String CAMERA_PATH = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
    private static final String  DATA = "data";
    /**
     * ERROR doubles as the request code used by startIntentResult, and REFRESH is the result code
     * set after a successful submission.
     */
    public static final int ERROR = 0, REFRESH = 1;
    public static final int REQUEST_PERMISSION_CAMERA = 101, REQUEST_PERMISSION_STORAGE = 102;

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTV;
    @FindViewById(id = R.id.headPortrait)
    private UploadSingleView headPortraitUSV;
    @FindViewById(id = R.id.nickname)
    private TextView nicknameTV;
    @FindViewById(id = R.id.intro)
    private TextView introTV;
    @FindViewById(id = R.id.baoZiNum)
    private TextView baoZiNumTV;
    @FindViewById(id = R.id.newMessageNum)
    private TextView newMessageNumTV;
    @FindViewById(id = R.id.peepNum)
    private TextView peepNumTV;
    @FindViewById(id = R.id.content)
    private TextView contentTV;
    @FindViewById(id = R.id.photos)
    private NineGridLayout photosNGL;
    @FindViewById(id = R.id.issuePhotos)
    private UploadGridLayout issuePhotosUGL;
    @FindViewById(id = R.id.inputIssue)
    private EditText inputIssueET;

    private RewardData data;

    /**
     * Request codes that onActivityResult switches on: gallery pick and camera capture.
     */
    public final static int IMG_SELECT = 99;
    private final static int TAKE_PICTURE = 1;

    private PhotoDialog photoDialog;
    private HintDialog dialog;
    private WaitDialog waitDialog;

    /**
     * Tile that opens the photo picker; added to the upload grid once in initAddView and hidden
     * while the grid already holds nine photos.
     */
    private View addView;

    /**
     * The caller receives the outcome in its onActivityResult under request code ERROR (0), with
     * result code REFRESH after a successful submission; data must not be null because initView
     * reads its fields directly.
     */
    public static void startIntentResult(Activity activity, RewardData data) {
        Intent intent = new Intent(activity, OperateActivity.class);
        intent.putExtra(DATA, data);
        activity.startActivityForResult(intent, ERROR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity was recreated while the camera was open, the target path is restored
        // here so the TAKE_PICTURE result can still find the file.
        if(savedInstanceState != null && savedInstanceState.getString("photoPath") != null){
            currentPhoto = new Photo();
            currentPhoto.setPhotoPath(savedInstanceState.getString("photoPath"));
        }
        setContentView(R.layout.activity_operate);
        // Must run before initView, which dereferences data.
        getIntentData();
        initView();
        initAddView();
        initDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(currentPhoto != null){
            outState.putString("photoPath", currentPhoto.getPhotoPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures or picks add nothing.
        if(resultCode != RESULT_OK)return;
        String path = null;
        switch (requestCode){
            case TAKE_PICTURE:
                // Relies on currentPhoto having been set by camera() or restored in onCreate.
                path = currentPhoto.getPhotoPath();
                // The new photo is expected at child index count minus two, just before the add
                // tile; for the first photo the count is 2 and index 0 gets the remove callback.
                issuePhotosUGL.addNineUploadView(InitCache.getInit().getOssPathTask(), path);
                ((UploadImageView)issuePhotosUGL.getChildAt(issuePhotosUGL.getChildCount() - 2))
                        .setRemoveViewRun(removeViewRun);
                // Ten children means nine photos plus the add tile, so no more photos can be added
                // until one is removed.
                if(issuePhotosUGL.getChildCount() == 10){
                    addView.setVisibility(View.GONE);
                }
                break;

            case IMG_SELECT:
                // The gallery Uri is turned into a file path through the MediaStore DATA column; a
                // null cursor, an empty result, a missing column or a null value all add nothing.
                Uri imgUri = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(imgUri, filePathColumns, null,
                        null, null);
                if(c == null)return;
                if(c.moveToFirst()){
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    if(columnIndex >= 0){
                        path = c.getString(columnIndex);
                    }
                }
                c.close();
                if(path == null)return;
                issuePhotosUGL.addNineUploadView(InitCache.getInit().getOssPathTask(), path);
                ((UploadImageView)issuePhotosUGL.getChildAt(issuePhotosUGL.getChildCount() - 2))
                        .setRemoveViewRun(removeViewRun);
                if(issuePhotosUGL.getChildCount() == 10){
                    addView.setVisibility(View.GONE);
                }
                break;

        }

    }

    private void getIntentData(){
        data = (RewardData)getIntent().getSerializableExtra(DATA);
    }

    private void initView(){
        titleTV.setText("我要揭榜");
        backIBtn.setOnClickListener(listener);
        confirmTV.setOnClickListener(listener);

        // The avatar size is 50 converted to pixels.
        headPortraitUSV.setImageData(Window.toPx(50), data.getPublisherAvatar());
        nicknameTV.setText(data.getPublisherName());
        introTV.setText(data.getCountdown());
        baoZiNumTV.setText(String.valueOf(data.getFee()));
        newMessageNumTV.setText(String.valueOf(data.getOperateNum()));
        peepNumTV.setVisibility(View.GONE);
        contentTV.setText(data.getContent());
        // The task's own pictures are hidden when the list is null or empty.
        if(data.getPics() == null || data.getPics().size() == 0){
            photosNGL.setVisibility(View.GONE);
        }else{
            photosNGL.setVisibility(View.VISIBLE);
            photosNGL.setImagesData(data.getPics(), true);
        }
    }

    private void initAddView(){
        // The tile is square, one fifth of the screen width minus 50 converted to pixels; with a
        // width of 1080 and 150 for the margin, each side is 186.
        addView = mInflater.inflate(R.layout.view_add_photo, null);
        addView.setLayoutParams(new ViewGroup.LayoutParams(
                (Window.getWith() - Window.toPx(50))/5,
                (Window.getWith() - Window.toPx(50))/5));
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is checked first; if it is missing the click only requests
                // it, and onPermissionsGranted clicks the tile again so the dialog then opens.
                if(!EasyPermissions.hasPermissions(mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissions(mActivity,
                            "ROSE需要使用存储权限上传图片，您是否同意？", REQUEST_PERMISSION_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    return;
                }
                // The dialog is built once on first use and reused for later clicks.
                if(photoDialog == null){
                    photoDialog = new PhotoDialog(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photoDialog.dismiss();
                            photoDialog.dismiss();
                            switch (v.getId()){
                                case R.id.camera:
                                    // Camera permission is checked only when the camera option is
                                    // chosen; the gallery path relies on the storage check above.
                                    if(EasyPermissions.hasPermissions(mActivity, Manifest.permission.CAMERA)){
                                        camera();
                                    }else{
                                        EasyPermissions.requestPermissions(mActivity,
                                                "ROSE需要使用相机权限上传图片，您是否同意？", REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
                                    }
                                    break;

                                case R.id.photo:
                                    Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(openAlbumIntent, IMG_SELECT);
                                    break;
                            }
                        }
                    });
                }
                photoDialog.show();
            }
        });
        issuePhotosUGL.addView(addView);
    }


    private Photo currentPhoto;

    private void camera() {
        // Each capture gets a new path, which onActivityResult reads back after the camera
        // returns.
        currentPhoto = getCurrentPhoto();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(mActivity.getApplicationContext(), "com.alritia.provider",
                            new File(currentPhoto.getPhotoPath())));
            // Lets the camera app write the picture through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentPhoto.getPhotoPath())));
        }
        mActivity.startActivityForResult(intent, TAKE_PICTURE);
    }

    private void initDialog(){
        waitDialog = new WaitDialog(mActivity);
        // Asks the user to confirm, warning that the answer cannot be deleted or changed
        // afterwards; its button runs hintListener.
        dialog = new HintDialog(mActivity, "是否揭榜？",
                "揭榜后将不能删除或修改！", "确认", hintListener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;

                case R.id.confirm:
                    // Submission waits for the confirmation dialog instead of starting here.
                    dialog.show();
                    break;
            }
        }
    };

    private View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            confirm();
        }
    };

    private Runnable removeViewRun = new Runnable() {
        @Override
        public void run() {
            // Runs after a photo view is removed, when the grid is back below nine photos, so the
            // add tile is shown again.
            addView.setVisibility(View.VISIBLE);
        }
    };

    private void confirm(){
        String content = inputIssueET.getText().toString().trim();
        // Text that is empty after trimming shows a "content cannot be empty" toast and nothing is
        // sent.
        if(TextUtils.isEmpty(content)){
            PrintUtil.toastMakeText("内容不能为空");
            return;
        }
        waitDialog.show();
        // Sends the task id as a string, the trimmed text and the image URL string gathered from
        // the upload grid.
        RewardBo.taskOperate(String.valueOf(data.getId()), content,
                issuePhotosUGL.getImageUrlString(), new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int rceMsg, Result result) {
                        // Dismissed before the branch so the wait dialog closes on both success
                        // and failure.
                        waitDialog.dismiss();
                        if(result.isSuccess()){
                            // Signals the caller to refresh and closes the screen; on failure the
                            // screen stays open with the input kept.
                            setResult(REFRESH);
                            finish();
                        }else{
                            result.printErrorMsg();
                        }
                    }
                });
    }

    private Photo getCurrentPhoto() {
        Date now = new Date();
        // The name has second precision, so two captures within the same second get the same path.
        String timeStamp = "IMG_"+ TimeUtil.parseString("yyyyMMdd_HHmmss", now);
        File dir = new File(CAMERA_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String photoPath = CAMERA_PATH + timeStamp + ".jpg";

        Photo currentPhoto=new Photo();
        currentPhoto.setDateTaken(now);
        currentPhoto.setPhotoPath(photoPath);

        return currentPhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int reqCode, List<String> perms) {
        // Resumes the action that asked for the permission: the camera request opens the camera,
        // the storage request re-clicks the add tile.
        if(REQUEST_PERMISSION_CAMERA == reqCode){
            camera();
        }else if(REQUEST_PERMISSION_STORAGE == reqCode){
            if(addView != null){
                addView.performClick();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int reqCode, List<String> perms) {
        // Any denial, camera or storage, shows a toast asking the user to enable the permission in
        // system settings.
        PrintUtil.toastMakeText("权限请求失败，请前往系统设置开启权限");
    }
}
