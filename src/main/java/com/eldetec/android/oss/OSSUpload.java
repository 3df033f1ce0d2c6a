/*
 * Holds a lazily created singleton that owns one OSS client and uploads local files to a fixed
 * bucket asynchronously. init must run before request, which otherwise throws, and only the first
 * init builds the client. Credentials come either from the fixed key constants or, when a token
 * URL is given, from a JSON response fetched whenever the SDK asks the provider for a token.
 * request builds an object key from the type, the current date and a random UUID, then passes SDK
 * progress, success and failure to the caller's OnOSSUploadCallbac through two private adapters.
 */
package com.eldetec.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.socks.library.KLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 阿里云存储操作处理类
 */
public class OSSUpload {

    private static final String BUCKET_NAME = "img-alritia";
    private static final String ENDPOINT = "https://oss-cn-shanghai.aliyuncs.com";
    private static final String ACCESSKEY_ID = "";
    private static final String ACCESS_KEYSECRET = "";

    /**
     * Shared instance, created on the first getUpload call.
     */
    private static OSSUpload ossUpload;
    /**
     * Null until init runs; request checks it before any upload.
     */
    private OSS oss;

    public static OSSUpload getUpload() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from creating two
        // instances.
        if (ossUpload == null) {
            synchronized (OSSUpload.class) {
                if (ossUpload == null)
                    ossUpload = new OSSUpload();
            }
        }
        return ossUpload;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // A null token URL selects the fixed access key credentials.
        init(context, null);
    }


    /**
     * 初始化
     *
     * @param context
     * @param ossTokenUrl
     */
    public void init(Context context, String ossTokenUrl) {
        // Later calls keep the existing client, even if they pass a different context or token
        // URL.
        if (oss == null) {
            OSSCredentialProvider credentialProvider;
            if (ossTokenUrl == null) {
                credentialProvider = new OSSPlainTextAKSKCredentialProvider(ACCESSKEY_ID, ACCESS_KEYSECRET);
            } else {
                credentialProvider = new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        HttpURLConnection conn = null;
                        try {
                            // Expects a JSON body whose data object holds accessKeyId,
                            // accessKeySecret, securityToken and expiration. A network error or a
                            // missing field lands in the catch, which returns null.
                            conn = (HttpURLConnection) new URL(ossTokenUrl).openConnection();
                            InputStream input = conn.getInputStream();
                            String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                            JSONObject jsonObject = new JSONObject(jsonText);
                            JSONObject data = jsonObject.getJSONObject("data");
                            String ak = data.getString("accessKeyId");
                            String sk = data.getString("accessKeySecret");
                            String token = data.getString("securityToken");
                            String expiration = data.getString("expiration");
                            return new OSSFederationToken(ak, sk, token, expiration);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            // Disconnecting in finally releases the connection on both success and
                            // failure.
                            if (conn != null)
                                conn.disconnect();
                        }
                    }
                };
            }
            ClientConfiguration conf = new ClientConfiguration();
            // Connection and socket timeouts are 15 seconds (15 * 1000 ms). At most 3 requests run
            // at once, and a failed request is retried up to 3 times.
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(3);
            conf.setMaxErrorRetry(3);
            oss = new OSSClient(context, ENDPOINT, credentialProvider, conf);
        }
    }


    /**
     * 上传请求
     *
     * @param type     上传类型
     * @param filePath 文件绝对路径
     * @param callbac  监听
     * @return OSSAsyncTask<PutObjectResult>
     */
    public OSSAsyncTask request(String type, String filePath, OnOSSUploadCallbac callbac) {
        if (oss == null) {
            throw new RuntimeException("OSS No initialization");
        }
        // Takes the text after the last dot as the extension; if the path has no dot, lastIndexOf
        // gives -1 and the whole path becomes the extension.
        String end = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
        StringBuilder url = new StringBuilder(type + "/");
        String fileName = UUID.randomUUID().toString() + "." + end;
        // A new formatter for each call means no SimpleDateFormat, which is not thread safe, is
        // shared between concurrent requests.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // For type "avatar" and "/sdcard/a.jpg" the key is avatar/<yyyy>/<MM>/<dd>/<uuid>.jpg, and
        // the random UUID keeps names within a day folder from colliding.
        url.append(simpleDateFormat.format(new Date()) + "/").append(fileName);
        // 进度回调
        MyProgressCallback myProgressCallback = new MyProgressCallback(callbac);
        // 异步回调
        MyCompletedCallback myCompletedCallback = new MyCompletedCallback(callbac);
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, url.toString(), filePath);
        put.setProgressCallback(myProgressCallback);
        // Returns the SDK task so the caller can cancel the upload or wait for it to finish.
        OSSAsyncTask task = oss.asyncPutObject(put, myCompletedCallback);
        return task;
    }


    /**
     * 阿里云回调
     */
    private class MyCompletedCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {


        private OnOSSUploadCallbac onOSSUploadCallbac;

        public MyCompletedCallback(OnOSSUploadCallbac onOSSUploadCallbac) {
            this.onOSSUploadCallbac = onOSSUploadCallbac;
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            KLog.d("success");
            // Returns the generated object key, which the caller learns only here because request
            // returns the task, not the key.
            if (onOSSUploadCallbac != null)
                onOSSUploadCallbac.onSuccess(request.getObjectKey());
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
            // The client and service exceptions are not passed on; the caller learns only that the
            // upload failed.
            if (onOSSUploadCallbac != null)
                onOSSUploadCallbac.onFailure();
        }
    }


    /**
     * 进度监听
     */
    private class MyProgressCallback implements OSSProgressCallback<PutObjectRequest> {

        private OnOSSUploadCallbac onOSSUploadCallbac;

        public MyProgressCallback(OnOSSUploadCallbac onOSSUploadCallbac) {
            this.onOSSUploadCallbac = onOSSUploadCallbac;
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            if (onOSSUploadCallbac != null) {
                // The percentage is truncated toward zero, so 512 of 2048 bytes gives 0.25 * 100 =
                // 25.
                int progress = (int) (Double.valueOf(currentSize) / Double.valueOf(totalSize) * 100);
                onOSSUploadCallbac.onProgress(currentSize, totalSize, progress);
            }
        }
    }


    /**
     * Receives progress as byte counts plus a 0 to 100 percentage, the uploaded object key on
     * success, and a failure signal with no details.
     */
    public interface OnOSSUploadCallbac {
        void onProgress(long currentSize, long totalSize, int progress);

        void onSuccess(String key);

        void onFailure();
    }

}
