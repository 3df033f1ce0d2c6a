/*
 * Stand-in for Umeng Share (com.umeng.socialize.UMShareAPI), a share SDK that cannot be had here:
 * one shared instance that accepts activity results and release, and does nothing with them.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
