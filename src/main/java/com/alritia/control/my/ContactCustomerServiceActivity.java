/*
 * Contact screen for customer service with two actions. The call button opens the phone dialer
 * with a fixed number filled in. The save button decodes the bundled QR code image and writes it
 * as a PNG into the Download folder on external storage, then asks the media scanner to index the
 * file. Toasts report whether saving worked, and a separate toast tells the user when external
 * storage is not mounted.
 */
package com.alritia.control.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.control.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactCustomerServiceActivity extends BaseActivity {

    @FindViewById(id = R.id.back)
    private ImageButton mBack;
    @FindViewById(id = R.id.title)
    private TextView mTitle;
    @FindViewById(id = R.id.call)
    private TextView mCall;
    @FindViewById(id = R.id.save)
    private Button mSave;

    /**
     * Starts the screen from an Activity with no extras.
     */
    public static void startActivity(Activity me) {
        me.startActivity(new Intent(me, ContactCustomerServiceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_customer_service);
        init();
    }

    private void init() {
        mBack.setOnClickListener(clickListener);
        mTitle.setText("联系客服");
        mCall.setOnClickListener(clickListener);
        mSave.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.call:
                    call();
                    break;
                case R.id.save:
                    // The image is decoded from resources again on each tap and handed straight to
                    // saveBitmap.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.qr_code_rose);
                    saveBitmap(bitmap);
                    break;
            }
        }
    };

    /**
     * Writes the bitmap to a fixed file name in the Download folder, so each save overwrites the
     * file written before.
     */
    private void saveBitmap(Bitmap bitmap) {
        String status = Environment.getExternalStorageState();
        // Only a mounted external storage is written to; any other state shows a toast and writes
        // nothing.
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
            File folder = new File(path);

            // mkdir creates only the last folder, and its result is not checked; a failure shows
            // up later as an exception from createNewFile or the stream.
            if (!folder.exists()) {
                folder.mkdir();
            }
            String url = path + "/qr_code_rose.png";
            File file = new File(url);
            BufferedOutputStream bos = null;
            try {
                // 文件路径（路径+文件名）
                String filePath = url;
                // 文件路径字符串
                String pathUrl = filePath.substring(0, filePath.lastIndexOf(File.separator));

                // pathUrl is the directory part of filePath, here the same Download folder, and
                // mkdirs creates it along with any missing parents.
                File path1 = new File(pathUrl);
                if (!path1.exists()) {
                    // 创建文件路径
                    path1.mkdirs();
                }
                // createNewFile returns false when the file is already there; the stream then
                // truncates and overwrites it.
                file.createNewFile();

                // 将图片写入SD卡中
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                PrintUtil.toastMakeText("保存成功，存储路径为：" + filePath);
                // Passing the path to the media scanner with no MIME type and no callback lets
                // gallery apps find the saved image.
                MediaScannerConnection.scanFile(this,
                        new String[]{filePath}, null,
                        null);

            } catch (FileNotFoundException e) {
                // Both catch blocks log the error and show the same failure toast.
                e.printStackTrace();
                PrintUtil.toastMakeText("保存失败");
            } catch (IOException e) {
                e.printStackTrace();
                PrintUtil.toastMakeText("保存失败");
            } finally {
                // Closing in finally releases the stream on both paths and flushes the buffered
                // bytes to the file.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Toast.makeText(ContactCustomerServiceActivity.this, "SD卡不存在，请检查是否存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void call() {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"));
        // The new-task flag is set on the intent, though it is started from this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
