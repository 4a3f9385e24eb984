/*
 * Does setup work for a LanJiangBaseActivity. It keeps the screen on and, for the main layout
 * only, switches to a title-less landscape screen. On that screen it starts a six-second
 * percentage countdown, fills five image slots with five drawables in random order, and wires up a
 * tap toggle between two states. It also opens a private SharedPreferences file for the activity.
 * The constructor only builds the timer; initBaseView must run before the timer or the preferences
 * are usable.
 */
package com.example.nopermisstionad_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class ActivityInit {

    private SharedPreferences sp;

    private final String spreferenceName = "lanjiang";

    private TextView mTextview;

    /**
     * With 100 ms ticks, a 6000 ms run updates the label about every tenth of a second.
     */
    private final long DURATION_TIME = 6000;

    private final int TOTAL_PROGRESS = 100;

    private CountDownTimer mTimer;

    private LanJiangBaseActivity activityThiz;

    private ImageView imageView12,imageView13,imageView14,imageView15;

    /**
     * Being static, the toggle state is shared by all instances and survives activity recreation
     * for the life of the process.
     */
    private static boolean showFlag;

    private ImageView imageView;

    private Handler handler;

    public ActivityInit(LanJiangBaseActivity activity) {
        this.activityThiz = activity;

        // 进度以百分比显示
        mTimer = new CountDownTimer(DURATION_TIME, 100) {
            @Override
            public void onTick(long l) {
                // l is the remaining time in ms, for example l = 4500 gives (6000 − 4500) × 100 /
                // 6000 = 25, shown as "25%", with integer division rounding down.
                int currentProgress = (int) ((DURATION_TIME - l) * 100 / DURATION_TIME);
                mTextview.setText(currentProgress + "%");
            }

            @Override
            public void onFinish() {
                // The label is set to 100% explicitly because the last tick usually arrives with
                // some time still remaining.
                mTextview.setText("100%");
            }
        };
    }

    public void initBaseView(int layout) {
        activityThiz.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only the main layout gets the special window setup, and requestWindowFeature has to come
        // before setContentView or Android throws.
        if (layout == R.layout.langjiang_activity_main) {
            activityThiz.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activityThiz.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activityThiz.setContentView(layout);

            TextView tv = findViewById(R.id.textView3);
            TextPaint tp = tv.getPaint();
            tp.setFakeBoldText(true); // 设置加粗

            ImageButton imageButton = findViewById(R.id.button);
            ImageView imageView2 = findViewById(R.id.imageView2);
            ImageView imageView10 = findViewById(R.id.imageView10);
            imageTurn(imageView2,imageView10,imageButton);

            mTextview = findViewById(R.id.textview9);
            mTextview.setGravity(Gravity.CENTER);
            mTimer.start();

            randomShow();
        }
        // The preferences are opened for every layout after the branch, so getSp returns null
        // until initBaseView has run.
        sp = activityThiz.getSharedPreferences(spreferenceName, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * Being generic, the helper lets callers assign the result to any View subtype without a cast.
     */
    private <T extends View> T findViewById(int id) {
        return activityThiz.findViewById(id);
    }

    private SharedPreferences getSharedPreferences(String name, int mode) {
        return activityThiz.getSharedPreferences(name, mode);
    }


    private void randomShow() {
        imageView = findViewById(R.id.imageView);

        imageView12 = findViewById(R.id.imageView12);
        imageView13 = findViewById(R.id.imageView13);
        imageView14 = findViewById(R.id.imageView14);
        imageView15 = findViewById(R.id.imageView15);

        int[] resIds = new int[]{
                R.drawable.dtone,
                R.drawable.dttwo,
                R.drawable.dtthree,
                R.drawable.dtfour,
                R.drawable.dtfive,
        };
        //定义n个不相同随机数

        int size = 5;//定义随机数的个数

        // The values 0–4 are drawn into five slots, and a draw that repeats an earlier slot is
        // retried, so r ends up as a permutation and each drawable is shown exactly once.
        int[] r = new int[size];
        Random random = new Random();
        r[0] = random.nextInt(5);

        for(int i = 1; i < size; i++){

            r[i] = random.nextInt(5);

            for(int j = 0; j<i; j++){

                if(r[j] == r[i]){
                    // Decrementing i cancels the loop's i++, so the same slot is drawn again, for
                    // example with r = {3, 1}, a draw of 1 for r[2] sends i back to 2.
                    i--;
                    break;
                }
            }
        }
        // Because r is a permutation, the five views receive the five drawables in a shuffled
        // order with no repeats.
        imageView.setImageResource(resIds[r[0]]);
        imageView12.setImageResource(resIds[r[1]]);
        imageView13.setImageResource(resIds[r[2]]);
        imageView14.setImageResource(resIds[r[3]]);
        imageView15.setImageResource(resIds[r[4]]);
    }

    /**
     * Toggles between two states held in showFlag. When showFlag is false, the cloud is on
     * imageView and the exit button is opaque. When it is true, the cloud moves to imageView1 and
     * the button is cleared and made transparent.
     */
    private void imageTurn(final ImageView imageView, final ImageView imageView1, final ImageButton button){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When showFlag is true, this branch restores the false state. Otherwise the else
                // branch hides imageView and the button and moves the cloud image over to
                // imageView1.
                if(showFlag){
                    imageView.setImageResource(R.mipmap.cloud);
                    button.getBackground().setAlpha(255);
                    button.setImageResource(R.mipmap.exit);
                    imageView1.setImageDrawable(null);
                    imageView1.setBackgroundColor(Color.BLACK);
                    showFlag = false;

                }
                else {
                    imageView.setImageDrawable(null);
                    button.setImageDrawable(null);
                    button.getBackground().setAlpha(0);
                    imageView1.setImageResource(R.mipmap.cloud);
                    showFlag = true;
                }
            }
        });
        // Tapping imageView1 can only switch back to the false state; in the false state it has no
        // effect.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(showFlag){
                    imageView.setImageResource(R.mipmap.cloud);
                    button.getBackground().setAlpha(255);
                    button.setImageResource(R.mipmap.exit);
                    imageView1.setImageDrawable(null);
                    imageView1.setBackgroundColor(Color.BLACK);
                    showFlag = false;
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transparent button still receives taps, so this check is what makes it end
                // the process only while it is visible, when showFlag is false.
                if(!showFlag) {
                    System.exit(0);
                }
            }
        });


    }



}
