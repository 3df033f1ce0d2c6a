/*
 * Runs the full-screen splash screen: it sets up the upload helper, requests init data from the
 * server, caches it on success and, after a two-second pause, routes the user onward. The route
 * depends on a stored first-start flag and on whether a cached user holds a non-empty access
 * token, going to the guide, the main screen or login. On a failed init result the error is
 * printed and the screen closes two seconds later without moving on.
 */
package com.alritia.control.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.oss.OSSUpload;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.AlriTiaBo;
import com.alritia.cache.InitCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.login.LoginActivity;
import com.alritia.entity.InitData;

/**
 * 启动页
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        OSSUpload.getUpload().init(mActivity,"https://api.app.example/common/alioss/distribute_token.htm");
        storageInit();
    }

    private void storageInit() {
        AlriTiaBo.init(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int requestCode, Result result) {
                if (result.isSuccess()) {
                    InitCache.putInit(result.getObj(InitData.class));
                    waitTime();
                } else {
                    result.printErrorMsg();
                    // Only finish is posted here, so a failed init leaves the app with no next
                    // screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2 * 1000);
                }
            }
        });
    }

    /**
     * 2s后进入下一页
     */
    private void waitTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextActivity();
            }
        }, 2 * 1000);
    }

    private void nextActivity(){
        // The flag is set true just below, after the first routing, so the guide shows on the
        // first launch and login or main on later ones.
        if(!Storage.getBooleanValue(mActivity,"appFirstStart")){
            GuideActivity.startIntent(mActivity);
        }else{
            // A missing user and a user with an empty token both lead to login.
            if(UserCache.getUser()!=null){
                if(!TextUtils.isEmpty(UserCache.getUser().getAccessToken())){
                    MainActivity.startIntent(mActivity);
                }else{
                    LoginActivity.startActivity(mActivity);
                }
            }else{
                LoginActivity.startActivity(mActivity);
            }
        }
        Storage.setBooleanValue(mActivity, "appFirstStart", true);
        finish();
    }

}
