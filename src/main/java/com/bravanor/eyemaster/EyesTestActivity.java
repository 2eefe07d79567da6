/*
 * Runs a timed vision test on a TestImageView, with the user answering by touch inside a
 * TestLayout, right eye first and then left. Each answer cancels the answer timer `count`, gives
 * sound or vibration feedback and starts the one-second `countResult` timer, whose finish moves to
 * the next image, retries the same image or ends the eye. Ending the right eye opens
 * TestHintActivity with request code 1. Ending the left eye saves both results and opens the login
 * or result screen with request code 2. onActivityResult uses those codes to pick the eye and
 * reset the state that the timers and the answer listener share: errorCount, nextCount and
 * curRight.
 */
package com.bravanor.eyemaster;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.listener.TimeCountListsner;
import com.bravanor.eyemaster.service.TimeCount;
import com.bravanor.eyemaster.utils.MedioManager;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.AlertDialog;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.bravanor.eyemaster.view.views.SelectPopu;
import com.bravanor.eyemaster.view.views.TestImageView;
import com.bravanor.eyemaster.view.views.TestLayout;
import com.umeng.analytics.MobclickAgent;

public class EyesTestActivity extends BaseActivity {

    TestImageView imageView;
    TestLayout layout;
    private MedioManager manager;
    private Vibrator vibrator;
    private PopupWindow popupWindow;

    private int errorCount, nextCount;//计数器：连续错误次数, 无回答次数
    private String leftScore, rightScore;//测试结果分数
    private String leftLevel, rightLevel;//测试结果级别
    private boolean isRight = true;//是左眼还是右眼 默认先测试右眼

    /**
     * Set to this activity in initView, so it holds whichever instance ran initView last.
     */
    public static EyesTestActivity mInstance;
    /**
     * count limits the time for one answer, and countResult is the short pause between an answer
     * and what follows from it; only the init methods create them.
     */
    private TimeCount count, countResult;
    private boolean curRight; //当前图片方向是否正确

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_eyestest);
        initView();

        // initChangeCount also starts count, so the first image is timed from creation, while
        // countResult is only created here and waits for an answer.
        initChangeCount();
        initResultCount();


        imageView.setOnSelctDiractionListener(new TestImageView.OnSelctDiractionListener() {
            @Override
            public void onSelctDiraction(boolean isCorrect) {
                //记录下结果
                layout.setOnTouchEnable(false);
                // Cancelling the answer timer keeps this image from being counted as unanswered,
                // and nextCount is reset because only timeouts in a row end the test.
                count.cancel();
                nextCount = 0;
                if (isCorrect) {
                    doRight();
                    errorCount = 0;
                } else {
                    doFail();
                    errorCount++;
                    // The first wrong answer in a row shows the popup instead of starting
                    // countResult, so the next step waits for one of its buttons; the second and
                    // third wrong answers go through countResult.
                    if (errorCount == 1) {
                        doErrorAlert();
                        return;
                    }
                }

                countResult.start();
            }

            //切换图片时为true
            @Override
            public void onDiractionChanged(TestImageView.DIRECTION currDiraction) {
                // Each new direction turns touch back on and starts the answer timer again for the
                // new image.
                layout.setOnTouchEnable(true);
                count.start();
            }
        });
    }

    private void initView() {
        manager = new MedioManager();
        mInstance = this;

        imageView = (TestImageView) findViewById(R.id.id_eyetestIv);
        layout = (TestLayout) findViewById(R.id.id_eyetestLay);
    }

    private void initChangeCount() {
        count = new TimeCount(10000L, 1000L);
        count.setCountListsner(new TimeCountListsner() {
            @Override
            public void onTimeTick(long currHour, long currMin, long currSec) {
            }

            @Override
            public void onTimeFinish() {
                // Timeouts in a row: with nextCount 0 or 1 the image advances and the counter
                // becomes 1 or 2; the third timeout, seen with nextCount 2, ends the eye as a
                // failed result.
                if (nextCount < 2) {
                    nextCount++;
                    goNext();
                } else {
                    getResult(true);
                }
            }
        });
        count.start();
    }

    private void initResultCount() {
        countResult = new TimeCount(1000L, 1000L);
        countResult.setCountListsner(new TimeCountListsner() {
            @Override
            public void onTimeTick(long currHour, long currMin, long currSec) {
            }

            @Override
            public void onTimeFinish() {
                // curRight was set by doRight or doFail for the answer that started this timer.
                if (curRight) {
                    manager.pasuse();
                    goNext(); // 切换到下一张
                } else {
                    vibrator.cancel(); // 取消震动
                    // errorCount is at least 2 here, because the first error returns before
                    // countResult starts: at 2 the same image is retried with a new direction, and
                    // at 3 errors in a row the eye ends as failed.
                    if (errorCount < 3) {
                        imageView.changeImageDiraction(); // 再来一次
                    } else {
                        getResult(true); // 测试结束
                    }
                }
            }
        });
    }

    /**
     * The popup is built once and reused for each later first error; its negative button ends the
     * eye as a failed result and its positive button retries the image with a new direction.
     */
    private void doErrorAlert() {
        if (popupWindow == null) {
            popupWindow = new SelectPopu(EyesTestActivity.this, R.layout.view_alertdialog) {
                @Override
                public void initView(View v) {
                    TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
                    txtTitle.setText("错误啦");

                    Button btn_neg = (Button) v.findViewById(R.id.btn_neg);
                    btn_neg.setText("看不清");
                    Button btn_pos = (Button) v.findViewById(R.id.btn_pos);
                    btn_pos.setText("继续测试");

                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_neg) {
                                getResult(true);
                                popupWindow.dismiss();
                            } else {
                                imageView.changeImageDiraction();
                                popupWindow.dismiss();
                            }
                        }
                    };
                    btn_neg.setOnClickListener(clickListener);
                    btn_pos.setOnClickListener(clickListener);
                }
            }.canResponseBack(false);
        }

        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void goNext() {
        // Running out of images is a pass, so getResult gets false, and both timers are cancelled
        // so no pending finish acts on the finished eye.
        if (imageView.isLast()) {
            getResult(false);
            CustomToast.showToast(this, "最后一个");

            count.cancel();
            countResult.cancel();
        } else {
            imageView.changeImage();
        }
    }

    private void getResult(boolean isError) {
        // isRight decides which eye's fields are written, with the score kept as a string; the
        // right eye then goes to the hint screen and the left eye to the saved result.
        if (isRight) {
            rightScore = imageView.getScore(isError) + "";
            rightLevel = imageView.getScoreStr(isError);
            goToNext();
        } else {
            leftScore = imageView.getScore(isError) + "";
            leftLevel = imageView.getScoreStr(isError);
            goToResult();
        }
    }

    private void doFail() {
        curRight = false;

        // Kept in the field so that countResult and onBackPressed can cancel the vibration.
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        // Times in milliseconds alternate off and on, starting with off: wait 100, buzz 400, wait
        // 100, buzz 400; repeat index -1 plays the pattern once.
        vibrator.vibrate(pattern, -1);
    }

    private void doRight() {
        curRight = true;
        manager.playSound(this, R.raw.yes, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    private void goToNext() {
        Intent intent = new Intent(this, TestHintActivity.class);
        intent.putExtra("type", 2);
        // onActivityResult switches to the left eye when this request code 1 comes back with
        // result code 1.
        startActivityForResult(intent, 1);
    }

    private void goToResult() {
        //本地保存
        UserSaveUtil.saveString(getApplicationContext(), "leftDegree", leftLevel);
        UserSaveUtil.saveString(getApplicationContext(), "rightDegree", rightLevel);
        UserSaveUtil.saveString(getApplicationContext(), "leftCount", leftScore);
        UserSaveUtil.saveString(getApplicationContext(), "rightCount", rightScore);

        //当前未登录，登陆后回到此页面再显示结果
        if (Tools.isEmpty(UserSaveUtil.getString(getApplicationContext(), "id"))) {
            Intent it = new Intent(this, LoginActivity.class);
            it.putExtra("type", 2);
            it.putExtra("action", "eyemaster.intent.action.RESULT");
            startActivityForResult(it, 2);

        } else { //已登录，直接显示结果
            Intent intent = new Intent(this, TestResultActivity.class);
            intent.putExtra("type", 2);

            startActivityForResult(intent, 2);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other pair of codes leaves isRight unchanged, but the counter reset and returnStart
        // below run for every returned result.
        if (requestCode == 1 && resultCode == 1) {
            isRight = false;
        } else if (requestCode == 2 && resultCode == 2) {
            isRight = true;
        }
        errorCount = 0;
        nextCount = 0;
        imageView.returnStart();
    }

    @Override
    public void onBackPressed() {
        // Everything that could act while the confirm dialog is open is stopped first: both
        // timers, the vibration and the error popup.
        count.cancel();
        countResult.cancel();

        if (vibrator != null)
            vibrator.cancel();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Both the negative button and cancelling the dialog finish the activity; only the
        // positive button keeps the test going.
        new AlertDialog(this).builder().setTitle("取消测试？").setCancelableOnTouch(false)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setPositiveButton("继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.changeImageDiraction();
            }
        }).setOnCancleListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both timers stop on pause and go on with their time left on resume.
        count.pasue();
        countResult.pasue();

        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        count.resume();
        countResult.resume();

        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
