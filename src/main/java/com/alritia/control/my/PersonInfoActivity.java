/*
 * Shows and edits the signed-in user's profile. On creation it fetches the user from the server,
 * caches it and fills the avatar, nickname, sex and intro views, and it fetches again whenever a
 * child screen returns UPDATE_RESULT. Row clicks open editor screens, a sex wheel dialog or a
 * shipping-address web page. Changing the avatar is a chain of steps: storage permission, a choice
 * of camera or gallery, the system crop screen writing a new file, an upload of that file to the
 * avatar folder, then a server call that stores the uploaded URL. currentPhoto carries the file
 * path from step to step and is saved across recreation.
 */
package com.alritia.control.my;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.eldetec.android.photoview.PhotoActivity;
import com.eldetec.android.photoview.entity.Photo;
import com.alritia.R;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.dialog.PhotoDialog;
import com.alritia.dialog.WheelDialog;
import com.alritia.entity.User;
import com.alritia.utils.HttpUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that grants and denials for both permission prompts
 * come back to onPermissionsGranted and onPermissionsDenied.
 */
public class PersonInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.headPortraitLayout)
    private RelativeLayout headPortraitRL;
    @FindViewById(id = R.id.headPortrait)
    private UploadSingleView headPortraitUSV;
    @FindViewById(id = R.id.nicknameLayout)
    private RelativeLayout nicknameRL;
    @FindViewById(id = R.id.nickname)
    private TextView nicknameTV;
    @FindViewById(id = R.id.sexLayout)
    private RelativeLayout sexRL;
    @FindViewById(id = R.id.sex)
    private TextView sexTV;
    @FindViewById(id = R.id.introLayout)
    private RelativeLayout introRL;
    @FindViewById(id = R.id.intro)
    private TextView introTV;
    @FindViewById(id = R.id.supplementDataLayout)
    private RelativeLayout supplementDataRL;
    @FindViewById(id = R.id.shippingAddressLayout)
    private RelativeLayout shippingAddressRL;

    /**
     * Created once in initDialog during onCreate; sexListener reads its selection when the user
     * confirms.
     */
    private WheelDialog sexWheelDialog;

    /**
     * Created on the first avatar click that passes the storage check, then reused for later
     * clicks.
     */
    private PhotoDialog photoDialog;

    /**
     * Camera shots are written here. getCurrentPhoto creates it, as getCutPhoto does CUT_PATH.
     */
    private final static String CAMERA_PATH = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
    private final static String CUT_PATH = Environment.getExternalStorageDirectory() + "/DCIM/Cut/";
    /**
     * Request codes for the camera and crop steps; onActivityResult switches on them.
     */
    private final static int TAKE_PICTURE = 1;
    private final static int CUT_PICTURE = 2;

    /**
     * Permission request codes; onPermissionsGranted uses them to resume whichever step asked for
     * the permission.
     */
    public final static int REQUEST_PERMISSION_CAMERA = 101;
    public final static int REQUEST_PERMISSION_STORAGE = 102;

    /**
     * Crop aspect ratio: 50:50 reduces to 1:1, a square avatar. cropPhoto sends it only when both
     * values are positive, so setting either one to 0 sends no ratio at all.
     */
    private int aspectX = 50, aspectY = 50;

    /**
     * Path of the file the current step writes to. camera() sets it to the camera target and
     * cropPhoto replaces it with the crop target; onActivityResult reads it for both results.
     */
    private Photo currentPhoto;

    /**
     * ERROR is passed to the editor screens as their second argument. HEAD_PORTRAIT_RESULT is the
     * request code of the gallery pick. UPDATE_RESULT is a result code, not a request code.
     */
    public final static int ERROR = 0;
    public final static int HEAD_PORTRAIT_RESULT = 99;
    public final static int UPDATE_RESULT = 10000;

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, PersonInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending photo path, so a camera or crop result that arrives after the
        // activity was recreated still finds currentPhoto set.
        if (savedInstanceState != null && savedInstanceState.getString("currentPhotoPath") != null) {
            currentPhoto = new Photo();
            currentPhoto.setPhotoPath(savedInstanceState.getString("currentPhotoPath"));
        }

        setContentView(R.layout.activity_person_info);

        initView();

        initDialog();

        // Views show their layout defaults until this server call's callback fills them.
        update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is kept; the Photo rebuilt in onCreate has no date.
        if (currentPhoto != null) {
            outState.putString("currentPhotoPath", currentPhoto.getPhotoPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //修改成功，刷新页面信息
        if (resultCode == UPDATE_RESULT) {
            update();
        }
        // UPDATE_RESULT (10000) differs from RESULT_OK (-1), so its check has to come before this
        // return or the refresh would never run.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TAKE_PICTURE:
                // The camera wrote into currentPhoto's path; cropPhoto takes that file as its
                // source and then swaps currentPhoto for a new crop file.
                cropPhoto(currentPhoto.getPhotoPath());
                break;
            case CUT_PICTURE:
                // currentPhoto now holds the crop output, so the cropped image is what gets
                // uploaded, into the avatar folder taken from the init cache; success goes to
                // uploadCallBack.
                headPortraitUSV.upload(InitCache.getInit().getOssPathAvatar(), currentPhoto.getPhotoPath());
                break;
            case HEAD_PORTRAIT_RESULT:
                // The gallery returns a content Uri; its DATA column gives the file path that is
                // handed to the cropper.
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                // A null cursor, an empty result, a missing column or an empty path each end the
                // flow without cropping.
                if (cursor == null) {
                    break;
                }
                String picPath = null;
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(proj[0]);
                    if (columnIndex >= 0) {
                        picPath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
                if (TextUtils.isEmpty(picPath)) {
                    break;
                }
                cropPhoto(picPath);
                break;
        }
    }

    private void camera() {
        // Makes a fresh timestamped camera file each time, creating its directory if needed.
        currentPhoto = getCurrentPhoto();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the image is written to the EXTRA_OUTPUT location rather than
        // returned in the result Intent.
        intent.putExtra("return-data", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //兼容7.0的照相问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // The FileProvider authority must match the provider declared in the manifest; the
            // write grant lets the camera app save into the file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(mActivity.getApplicationContext(), "com.alritia.provider",
                            new File(currentPhoto.getPhotoPath())));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentPhoto.getPhotoPath())));
        }
        // The result comes back to onActivityResult as TAKE_PICTURE.
        mActivity.startActivityForResult(intent, TAKE_PICTURE);
    }

    private void initView() {
        titleTV.setText("个人信息");
        // Shows the default portrait drawable until a fetched user supplies an avatar URL.
        headPortraitUSV.setImageData(Window.toPx(50), "drawable://" + R.drawable.my_portrait);
        headPortraitUSV.setUploadCallBack(uploadCallBack);
        // All rows share one listener, which dispatches on the view id.
        backIBtn.setOnClickListener(listener);
        headPortraitRL.setOnClickListener(listener);
        nicknameRL.setOnClickListener(listener);
        sexRL.setOnClickListener(listener);
        introRL.setOnClickListener(listener);
        supplementDataRL.setOnClickListener(listener);
        shippingAddressRL.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.headPortraitLayout:
                    // Without both storage permissions the prompt is shown and the click ends;
                    // onPermissionsGranted replays the click once they are granted.
                    if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        EasyPermissions.requestPermissions(mActivity, "ROSE需要使用存储权限上传图片，您是否同意？", REQUEST_PERMISSION_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                        return;
                    }
                    headPortraitUSV.cancel();
                    // Built on first use and kept, so later clicks only show it again.
                    if (photoDialog == null) {
                        photoDialog = new PhotoDialog(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击拍照或选图后关闭选择框
                                photoDialog.dismiss();
                                switch (v.getId()) {
                                    case R.id.camera:
                                        // The camera permission is requested through
                                        // ActivityCompat, yet its grant still reaches
                                        // onPermissionsGranted, because onRequestPermissionsResult
                                        // forwards it to EasyPermissions; camera() then runs
                                        // there.
                                        if (ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                                            return;
                                        }
                                        camera();
                                        break;
                                    case R.id.photo:
                                        // The picked image comes back to onActivityResult as
                                        // HEAD_PORTRAIT_RESULT.
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, HEAD_PORTRAIT_RESULT);
                                        break;
                                }
                            }
                        });
                    }
                    photoDialog.show();
                    break;
                case R.id.nicknameLayout:
                    // Each editor screen is started with ERROR (0); the profile is fetched again
                    // if one of them finishes with UPDATE_RESULT.
                    ModifyActivity.startIntent(mActivity, ERROR);
                    break;
                case R.id.sexLayout:
                    sexWheelDialog.show();
                    break;
                case R.id.introLayout:
                    IntroActivity.startIntent(mActivity, ERROR);
                    break;
                case R.id.supplementDataLayout:
                    SupplementDataActivity.startIntent(mActivity, ERROR);
                    break;
                case R.id.shippingAddressLayout:
                    // The access token and the H5 version go into the shipping-address page URL as
                    // parameters built by HttpUrl.getH5Url.
                    Map<String, String> parameter = new HashMap<>();
                    parameter.put("accessToken", UserCache.getUser().getAccessToken());
                    parameter.put("h5Version", InitCache.getInit().getH5Version());
                    WebActivity.startIntent(mActivity, "收货地址", HttpUrl.getH5Url("https://api.example/user/delivery_list.htm", parameter));
                    break;
            }
        }
    };

    /**
     * Runs after the cropped avatar is uploaded: the returned URL is saved to the user's profile,
     * and only this save reports back to the user.
     */
    private UploadSingleView.UploadCallBack uploadCallBack = new UploadSingleView.UploadCallBack() {
        @Override
        public void onSuccess(String url) {
            //头像上传 成功回调
            MyBo.userUpdateAvatarUrl(url, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int status, Result result) {
                    // A failed save only prints the server's error.
                    if (result.isSuccess()) {
                        PrintUtil.toastMakeText("更换成功");
                    } else {
                        result.printErrorMsg();
                    }
                }
            });
        }
    };

    private void initDialog() {
        // Wheel items: index 0 is 男 (male) and index 1 is 女 (female); confirmSex maps the chosen
        // text back to the server values.
        List<String> stringList = new ArrayList<>();
        stringList.add("男");
        stringList.add("女");
        sexWheelDialog = new WheelDialog(mActivity, stringList, "性别", 0, sexListener);
    }

    private View.OnClickListener sexListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the selected sex before the dialog is closed.
            confirmSex();
            sexWheelDialog.dismiss();
        }
    };

    private void update() {
        MyBo.userUserHome(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int status, Result result) {
                if (result.isSuccess()) {
                    User user = result.getObj(User.class);
                    // The fetched user replaces the cached one, so isPerfectInfo and isTeam are
                    // copied from the cache first and keep their cached values.
                    user.setIsPerfectInfo(UserCache.getUser().getIsPerfectInfo());
                    user.setIsTeam(UserCache.getUser().getIsTeam());
                    UserCache.putUser(user);
                    updateUserData(user);
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void updateUserData(User user) {
        // An empty field leaves its view unchanged, so the previous value or the placeholder
        // stays.
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            headPortraitUSV.setImageData(Window.toPx(50), user.getAvatarUrl());
        }

        if (!TextUtils.isEmpty(user.getNickname())) {
            nicknameTV.setText(user.getNickname());
        }

        if (!TextUtils.isEmpty(user.getSex())) {
            // Only "male" shows 男; any other non-empty value shows 女.
            if (user.getSex().equals("male")) {
                sexTV.setText("男");
            } else {
                sexTV.setText("女");
            }
        }

        if (!TextUtils.isEmpty(user.getIntroduction())) {
            introTV.setText(user.getIntroduction());
        } else {
            // An empty intro shows a hint instead of text.
            introTV.setHint("这个人很懒，什么也没留下");
        }
    }

    private void confirmSex() {
        String sex = sexWheelDialog.getSelectedText();
        // 男 maps to "male" and anything else to "female", the same pair that updateUserData reads.
        MyBo.userUpdateSex(sex.equals("男") ? "male" : "female", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int status, Result result) {
                if (result.isSuccess()) {
                    // The label changes only after the server confirms; on failure it keeps its
                    // old value.
                    sexTV.setText(sex);
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void cropPhoto(String imagePath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From Android 7 a file:// Uri may not leave the app: the cropper gets content Uris, with grants.
        intent.setDataAndType(PhotoActivity.shared(mActivity, imagePath), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        // currentPhoto is replaced by a new CUT_ file before launch, so onActivityResult uploads
        // the cropped file and not the source.
        currentPhoto = getCutPhoto();
        Uri output = PhotoActivity.shared(mActivity, currentPhoto.getPhotoPath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The output also goes in the clip data, so that the write grant covers it.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        // The read grant covers the source image and the write grant covers the output file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        // The result comes back to onActivityResult as CUT_PICTURE.
        mActivity.startActivityForResult(intent, CUT_PICTURE);
    }

    private Photo getCurrentPhoto() {
        Date dateTaken = new Date();
        // The name comes from the capture time: a shot at 14:05:09 ends in _140509. Two calls
        // within the same second give the same path.
        String imageName = "IMG_" + TimeUtil.parseString("yyyyMMdd_HHmmss", dateTaken);
        File dir = new File(CAMERA_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String filePath = CAMERA_PATH + imageName + ".jpg";
        Photo photo = new Photo();
        photo.setDateTaken(dateTaken);
        photo.setPhotoPath(filePath);
        return photo;
    }

    /**
     * Uses the same naming as getCurrentPhoto but with a CUT_ prefix under CUT_PATH, so a crop
     * never writes over a camera shot.
     */
    private Photo getCutPhoto() {
        Date dateTaken = new Date();
        String imageName = "CUT_" + TimeUtil.parseString("yyyyMMdd_HHmmss", dateTaken);
        File file = new File(CUT_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = CUT_PATH + imageName + ".jpg";
        Photo photo = new Photo();
        photo.setDateTaken(dateTaken);
        photo.setPhotoPath(filePath);
        return photo;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied for
        // every request code this activity uses.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Resumes the step that asked. A camera grant goes straight to camera(). A storage grant
        // replays the avatar row click, which now passes the check and shows the photo dialog.
        if (REQUEST_PERMISSION_CAMERA == requestCode) {
            camera();
        } else if (REQUEST_PERMISSION_STORAGE == requestCode) {
            if (null != headPortraitRL) {
                headPortraitRL.performClick();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial, for the camera or for storage, ends with this toast.
        PrintUtil.toastMakeText("权限请求失败，请前往系统设置开启权限");
    }
}
