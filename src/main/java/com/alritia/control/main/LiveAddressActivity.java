/*
 * Screen that shows the live venue as a single image. startActivity puts the image URL into the
 * intent under the "url" key. onCreate inflates the layout and then calls init, which sets the
 * title, makes the back button finish the activity, and displays the image from that URL with
 * GeekBitmap.
 */
package com.alritia.control.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.control.BaseActivity;

public class LiveAddressActivity extends BaseActivity {

    /**
     * Intent extra key shared by startActivity, which writes it, and init, which reads it back.
     */
    private static final String URL="url";

    @FindViewById(id = R.id.back)
    private ImageButton mBack;

    @FindViewById(id = R.id.title)
    private TextView mTitle;

    @FindViewById(id = R.id.img)
    private ImageView mImg;

    /**
     * Only the back button is handled; clicks from any other view are ignored.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()== R.id.back){
                finish();
            }
        }
    };

    public static void startActivity(Context context,String url){
        Intent intent=new Intent(context,LiveAddressActivity.class);
        intent.putExtra(URL,url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_address);
        // init runs after setContentView because it uses views from this layout.
        init();
    }

    private void init() {
        mBack.setOnClickListener(clickListener);
        mTitle.setText("直播地点");
        // The URL comes straight from the launching intent and is not checked before display.
        GeekBitmap.display(mImg,getIntent().getStringExtra(URL));
    }
}
