/*
 * Lets the user compose and publish a reward task made of a question text, up to nine photos, a
 * time limit, who may answer and an amount. Taps on the layout rows open wheel or number dialogs,
 * and their listeners store the chosen values in fields. Photos come from the camera or the
 * gallery through onActivityResult and become upload tiles in the grid, ahead of a fixed add tile.
 * confirm validates the fields and joins the uploaded image URLs, then the hint dialog's listener
 * sends everything through RewardBo.taskPublish and, on success, finishes with result code 1.
 * Camera and storage access go through EasyPermissions, whose grant callback resumes the action
 * that was interrupted.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadGridLayout;
import com.eldetec.android.oss.views.UploadImageView;
import com.eldetec.android.photoview.entity.Photo;
import com.alritia.R;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.RewardBo;
import com.alritia.cache.InitCache;
import com.alritia.control.BaseActivity;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.PhotoDialog;
import com.alritia.dialog.RewardNumDialog;
import com.alritia.dialog.WheelDialog;
import com.alritia.utils.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ProclamationActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    //发榜
    private static final int TAKE_PICTURE = 1;
    /**
     * IMG_SELECT is the request code for the gallery pick, and TAKE_PICTURE is the code for the
     * camera; the two permission codes tell onPermissionsGranted which action to resume.
     */
    public static final int IMG_SELECT = 99;
    public static final int REQUEST_PERMISSION_CAMERA = 101;
    public static final int REQUEST_PERMISSION_STORAGE = 102;


    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.inputIssue)
    private EditText inputIssueET;
    @FindViewById(id = R.id.photos)
    private UploadGridLayout photosUGL;
    @FindViewById(id = R.id.dateLayout)
    private LinearLayout dateLL;
    @FindViewById(id = R.id.date)
    private TextView dateTV;
    @FindViewById(id = R.id.answerLayout)
    private LinearLayout answerLL;
    @FindViewById(id = R.id.answer)
    private TextView answerTV;
    @FindViewById(id = R.id.moneyLayout)
    private LinearLayout moneyLL;
    @FindViewById(id = R.id.money)
    private TextView moneyTV;
    @FindViewById(id = R.id.money_txt)
    private TextView mMoneyTxt;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTV;

    /**
     * Computed once at class load; getCurrentPhoto creates this directory on demand and names each
     * camera shot inside it.
     */
    private static final String CAMERA_PATH = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
    /**
     * Target file of the pending camera capture: set by camera(), kept across recreation through
     * the saved state bundle, and read back when TAKE_PICTURE returns.
     */
    private Photo currentPhoto;

    /**
     * The add-photo tile; the code treats it as the last child of the grid, so upload tiles are
     * children 0 to childCount-2, and it is hidden once nine photos are present.
     */
    private View addView;

    /**
     * Values gathered by the dialogs and by confirm, then sent as they stand by hintListener; date
     * holds the hours as text and answer holds all or team, not the labels shown on screen.
     */
    private String content;
    private String date;
    private String answer;
    private String imgUrl;
    private String money;

    private WheelDialog dateWheelDialog;
    private WheelDialog answerWheelDialog;
    private PhotoDialog photoDialog;
    private RewardNumDialog moneyNumDialog;
    private HintDialog hintDialog;

    /**
     * Started for a result with request code 0, so the caller learns of a successful publish
     * through result code 1.
     */
    public static void startIntent(Activity activity) {
        Intent intent = new Intent(activity, ProclamationActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proclamation);
        // Restores the capture path when the activity is recreated while the camera app is in
        // front, so the TAKE_PICTURE result still knows which file to add.
        if (savedInstanceState != null && savedInstanceState.getString("currentPhotoPath") != null) {
            currentPhoto = new Photo();
            currentPhoto.setPhotoPath(savedInstanceState.getString("currentPhotoPath"));
        }
        initView();
        initAddView();
        initDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPhoto != null) {
            outState.putString("currentPhotoPath", currentPhoto.getPhotoPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery result adds nothing.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode) {
            case TAKE_PICTURE: {
                // The new tile is read at childCount-2 because the add tile is last, and it gets
                // removeViewRun so that removing it shows the add tile again; ten children means
                // nine photos plus the add tile, e.g. the ninth photo brings the count to 10 and
                // hides the add tile.
                photosUGL.addNineUploadView(InitCache.getInit().getOssPathTask(), currentPhoto.getPhotoPath());
                ((UploadImageView)photosUGL.getChildAt(photosUGL.getChildCount() - 2)).setRemoveViewRun(removeViewRun);
                if (photosUGL.getChildCount() == 10) {
                    addView.setVisibility(View.GONE);
                }
                break;
            }
            case IMG_SELECT:
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column; a null cursor, an empty result or a missing column leaves picturePath
                // null, and then no tile is added.
                Uri uri = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = this.getContentResolver().query(uri, filePathColumns, null, null, null);
                if (c == null) {
                    break;
                }
                String picturePath = null;
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    if (columnIndex >= 0) {
                        picturePath = c.getString(columnIndex);
                    }
                }
                c.close();
                if (picturePath == null) {
                    break;
                }

                photosUGL.addNineUploadView(InitCache.getInit().getOssPathTask(), picturePath);
                ((UploadImageView)photosUGL.getChildAt(photosUGL.getChildCount() - 2)).setRemoveViewRun(removeViewRun);
                if (photosUGL.getChildCount() == 10) {
                    addView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void initView() {
        titleTV.setText("我要发榜");
        backIBtn.setOnClickListener(listener);
        dateLL.setOnClickListener(listener);
        answerLL.setOnClickListener(listener);
        moneyLL.setOnClickListener(listener);
        confirmTV.setOnClickListener(listener);
    }

    private void initAddView() {
        addView = mInflater.inflate(R.layout.view_add_photo,null);
        // A square tile whose side is the screen width less Window.toPx(50), divided by five; for
        // a width of 1080 and a toPx result of 150 that is 930/5 = 186 per side.
        addView.setLayoutParams(new ViewGroup.LayoutParams((Window.getWith()-Window.toPx(50))/5, (Window.getWith()-Window.toPx(50))/5));
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断权限
                if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissions(mActivity, "ROSE需要使用存储权限上传图片，您是否同意？", REQUEST_PERMISSION_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    return;
                }

                // The photo dialog is built on first use and reused after that; its listener
                // dismisses it before acting on the camera or gallery button.
                if (photoDialog == null) {
                    photoDialog = new PhotoDialog(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photoDialog.dismiss();
                            switch (v.getId()) {
                                case R.id.camera:
                                    // Camera permission is checked only at this point, after
                                    // storage access was granted; on grant, onPermissionsGranted
                                    // calls camera() directly.
                                    if(EasyPermissions.hasPermissions(mActivity, Manifest.permission.CAMERA)){
                                        camera();
                                    }else{
                                        EasyPermissions.requestPermissions(mActivity, "ROSE需要使用相机权限上传图片，您是否同意？", REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
                                    }
                                    break;
                                case R.id.photo:
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, IMG_SELECT);
                                    break;
                            }
                        }
                    });
                }
                photoDialog.show();
            }
        });
        photosUGL.addView(addView);
    }

    //相机
    private void camera() {
        // A fresh path is made for each capture and stored in currentPhoto before the intent is
        // sent, because the result comes back without data.
        currentPhoto = getCurrentPhoto();
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        it.putExtra("return-data", false);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android N a file URI can't be handed to another app, so a FileProvider content URI
        // under the com.alritia.provider authority is used and write access is granted to the
        // camera app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity.getApplicationContext(), "com.alritia.provider", new File(currentPhoto.getPhotoPath())));
            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{
            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentPhoto.getPhotoPath())));
        }
        mActivity.startActivityForResult(it, TAKE_PICTURE);
    }

    //对话框初始化
    private void initDialog() {
        List<String> list = new ArrayList<>();
        list.add("12小时"); list.add("24小时"); list.add("48小时");
        // The wheel shows hour labels; dateListener turns the chosen label into the hour count.
        dateWheelDialog = new WheelDialog(mActivity, list,"限定时间",1, dateListener);

        List<String> list1 = new ArrayList<>();
        list1.add("任何人"); list1.add("ROSE专业团队");
        answerWheelDialog = new WheelDialog(mActivity, list1,"谁来回答",0,answerListener);
        moneyNumDialog = new RewardNumDialog(mActivity,moneyListener);
        // Final confirmation before publishing; its listener is what actually sends the request.
        hintDialog = new HintDialog(mActivity,"是否发榜？","发榜后将不能删除或修改！","确认",hintListener);
    }

    /**
     * One listener serves the back button and the four tappable rows, and it dispatches by view
     * id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back:
                    finish();
                    break;
                case R.id.dateLayout:
                    dateWheelDialog.show();
                    break;
                case R.id.answerLayout:
                    answerWheelDialog.show();
                    break;
                case R.id.moneyLayout:
                    moneyNumDialog.show();
                    break;
                case R.id.confirm:
                    confirm();
                    break;
            }
        }
    };

    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dateWheelDialog.dismiss();
            date = dateWheelDialog.getSelectedText();
            dateTV.setText(date);
            // The label is shown as it is, while the field keeps only the hours; any label other
            // than the first two becomes 48.
            if (date.equals("12小时")){
                date = "12";
            } else if (date.equals("24小时")){
                date = "24";
            }else {
                date = "48";
            }
        }
    };

    private View.OnClickListener answerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            answerWheelDialog.dismiss();
            answer = answerWheelDialog.getSelectedText();
            answerTV.setText(answer);
            // The first option maps to all, and every other option maps to team.
            if (answer.equals("任何人")){
                answer = "all";
            }else {
                answer = "team";
            }
        }
    };

    private View.OnClickListener moneyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The amount is the dialog's raw input text, stored and displayed unchanged.
            money = moneyNumDialog.getInputText();
            moneyTV.setText(money);
            mMoneyTxt.setText("个包子");
            moneyNumDialog.dismiss();
        }
    };

    private View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hintDialog.dismiss();
            // Sends the fields set by the dialogs and by confirm; success sets result code 1,
            // which RewardActivity answers with a refresh, while a failed result is passed to
            // DialogUtil's showBaoZiBuyDialog.
            RewardBo.taskPublish(content, date, answer, imgUrl, money, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int flag, Result result) {
                    if (result.isSuccess()){
                        setResult(1);
                        finish();
                    }else {
                        DialogUtil.newInstance().showBaoZiBuyDialog(mActivity,result);
                    }
                }
            });
        }
    };

    /**
     * Given to every upload tile as its remove callback; after a removal the grid has room again,
     * so the add tile is shown.
     */
    private Runnable removeViewRun = new Runnable() {
        @Override
        public void run() {
            addView.setVisibility(View.VISIBLE);
        }
    };

    private void confirm() {
        // The checks run in order and stop at the first empty value with a toast, so each tap
        // reports only one missing field.
        content = inputIssueET.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            PrintUtil.toastMakeText("请输入悬赏内容");
            return;
        }
        if (TextUtils.isEmpty(date)){
            PrintUtil.toastMakeText("请选择悬赏时间");
            return;
        }
        if (TextUtils.isEmpty(answer)){
            PrintUtil.toastMakeText("请选择谁来回答");
            return;
        }
        if (TextUtils.isEmpty(money)){
            PrintUtil.toastMakeText("请选择悬赏金额");
            return;
        }
        String urls = null;
        UploadImageView uploadImageView;
        // Every child except the final add tile is an upload tile, and if any of them is still
        // uploading the publish is refused; URLs are joined with commas, e.g. two tiles with URLs
        // a and b give a,b, and with no photos imgUrl stays null.
        int count = photosUGL.getChildCount() -1;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                uploadImageView = (UploadImageView) photosUGL.getChildAt(i);
                if (uploadImageView.isUpload()) {
                    PrintUtil.toastMakeText("图片上传中");
                    return;
                }
                if (urls == null) {
                    urls = uploadImageView.getImageUrl();
                } else {
                    urls += "," +uploadImageView.getImageUrl();
                }
            }
        }
        imgUrl = urls;
        hintDialog.show();
    }

    private Photo getCurrentPhoto() {
        Date date = new Date();
        // The name follows the yyyyMMdd_HHmmss pattern, so two captures within the same second get
        // the same path.
        String path = "IMG_" + TimeUtil.parseString("yyyyMMdd_HHmmss", date);
        File dir = new File(CAMERA_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        path = CAMERA_PATH + path + ".jpg";
        Photo photo = new Photo();
        photo.setDateTaken(date);
        photo.setPhotoPath(path);
        return photo;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the platform result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Resumes whatever asked for access: camera permission opens the camera, and storage
        // permission replays the add-tile tap so the photo dialog appears.
        if (REQUEST_PERMISSION_CAMERA == requestCode) {
            camera();
        }else if (REQUEST_PERMISSION_STORAGE == requestCode){
            if(addView != null) {
                addView.performClick();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial for either request code only shows a toast that points to the system settings.
        PrintUtil.toastMakeText("权限请求失败，请前往系统设置开启权限");
    }
}
