/*
 * Shows a full-screen guide as a series of images the user taps through, with the image series
 * chosen by a type code given at construction. The constructor stores the type, and onCreate shows
 * the first image of the matching array. Each tap on the image advances a shared index and shows
 * the next picture from the same array. Once the index passes the end of that array the dialog
 * dismisses itself, so a type with one image closes on the first tap.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class GuideDialog extends GeekDialog {

    /**
     * Type codes for the constructor, each selecting one of the image arrays below. A value
     * outside 0 to 6 matches no case, so no image is set and taps only advance the index.
     */
    public static final int MAIN = 0;
    public static final int CLOCK_IN = 1;
    public static final int CLOCK_IN_DETAIL = 2;
    public static final int UTIL_DETAIL = 3;
    public static final int VOD = 4;
    public static final int REWARD = 5;
    public static final int MY = 6;

    @FindViewById(id = R.id.img)
    private ImageView mImg;

    /**
     * Image sequences, one per type, shown in array order; the array length decides how many taps
     * close the guide.
     */
    private int[] main = {R.mipmap.guide_main_1, R.mipmap.guide_main_2, R.mipmap.guide_main_3, R.mipmap.guide_main_4, R.mipmap.guide_main_5};
    private int[] clockIn = {R.mipmap.guide_clock_in};
    private int[] clockInDetail = {R.mipmap.guide_clock_in_detail};
    private int[] utilDetail = {R.mipmap.guide_util_detail};
    private int[] vod = {R.mipmap.guide_vod_1, R.mipmap.guide_vod_2, R.mipmap.guide_vod_3};
    private int[] reward = {R.mipmap.guide_reward_1, R.mipmap.guide_reward_2, R.mipmap.guide_reward_3,
            R.mipmap.guide_reward_4, R.mipmap.guide_reward_5, R.mipmap.guide_reward_6};
    private int[] my = {R.mipmap.guide_my};
    /**
     * Position in the current sequence, shared by onCreate and the click handler; it starts at 0
     * and only grows.
     */
    private int index = 0;
    private int type;

    public GuideDialog(GeekActivity activity, int type) {
        super(activity);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the screen in both directions, centered.
        setContentView(R.layout.dialog_guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.CENTER);

        // Shows the first image; index is still 0 here and every array holds at least one entry,
        // so each lookup stays in range.
        switch (type) {
            case MAIN:
                mImg.setImageResource(main[index]);
                break;
            case CLOCK_IN:
                mImg.setImageResource(clockIn[index]);
                break;
            case CLOCK_IN_DETAIL:
                mImg.setImageResource(clockInDetail[index]);
                break;
            case UTIL_DETAIL:
                mImg.setImageResource(utilDetail[index]);
                break;
            case VOD:
                mImg.setImageResource(vod[index]);
                break;
            case REWARD:
                mImg.setImageResource(reward[index]);
                break;
            case MY:
                mImg.setImageResource(my[index]);
                break;
        }

        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index advances before the bound check. With the three VOD images, taps one
                // and two show images two and three, and the third tap makes index 3, which fails
                // the check and dismisses.
                index++;

                switch (type) {
                    case MAIN:
                        if (index < main.length) {
                            mImg.setImageResource(main[index]);
                        } else {
                            dismiss();
                        }
                        break;
                    case CLOCK_IN:
                        if (index < clockIn.length) {
                            mImg.setImageResource(clockIn[index]);
                        } else {
                            dismiss();
                        }
                        break;
                    case CLOCK_IN_DETAIL:
                        if (index < clockInDetail.length) {
                            mImg.setImageResource(clockInDetail[index]);
                        } else {
                            dismiss();
                        }
                        break;
                    case UTIL_DETAIL:
                        if (index < utilDetail.length) {
                            mImg.setImageResource(utilDetail[index]);
                        } else {
                            dismiss();
                        }
                        break;
                    case VOD:
                        if (index < vod.length) {
                            mImg.setImageResource(vod[index]);
                        } else {
                            dismiss();
                        }
                        break;
                    case REWARD:
                        if (index < reward.length) {
                            mImg.setImageResource(reward[index]);
                        } else {
                            dismiss();
                        }
                        break;
                    case MY:
                        if (index < my.length) {
                            mImg.setImageResource(my[index]);
                        } else {
                            dismiss();
                        }
                        break;
                }
            }
        });
    }
}
