/*
 * Moves an image view around the screen in endless looping paths built from nineoldandroids
 * AnimatorSets of fades, translations and path animators. The screen width and height, minus the
 * status bar, are read when the view is built. Each create method derives the travel range from
 * those values and the view's current size, so it must be called after layout, when getWidth and
 * getHeight are non-zero. Every create method stores its set in animAll and adds a listener that
 * restarts the set when it ends; cancelAnim removes that listener before ending the set. goBack
 * fades out, returns to the origin and then restarts animAll, while path animators move the view
 * through setButtonLoc.
 */
package com.bravanor.eyemaster.view.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bravanor.eyemaster.utils.AnimUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.view.anim.AnimatorPath;
import com.bravanor.eyemaster.view.anim.PathEvaluator;
import com.bravanor.eyemaster.view.anim.PathPoint;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class MyImageView extends ImageView {
    /**
     * Display size in pixels, set by inti; mScreenHeight has the status bar height subtracted so
     * vertical travel stays below it.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mStateHeight;
    /**
     * Number of rows the vertical range is split into; one row step is mH / mVerCount with integer
     * division, so an mH of 1400 gives 200 pixels.
     */
    private int mVerCount = 7;
    /**
     * Current looping set; every create method replaces it, and both its own end listener and
     * goBack restart it.
     */
    private AnimatorSet animAll = null;
    /**
     * Built once by goBack and reused on later calls.
     */
    private AnimatorSet setBack =null;

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inti();
    }

    public MyImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        // The chained constructors reach the three-argument one, so inti runs again here and
        // recomputes the same screen values.
        inti();
    }

    public MyImageView(Context context) {
        this(context,null);
        inti();
    }
    public AnimatorSet getAnimAll() {
        return animAll;
    }

    public void setAnimAll(AnimatorSet animAll) {
        this.animAll = animAll;
    }
    public AnimatorSet getSetBack() {
        return setBack;
    }

    public void setSetBack(AnimatorSet setBack) {
        this.setBack = setBack;
    }




    /**
     * Reads the default display metrics and the status bar height; nothing in this class reads
     * them again, so createSecondAnim(true) uses them swapped for landscape.
     */
    private void inti(){
        WindowManager wm = (WindowManager) (getContext()
                .getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);

        mScreenWidth = mDisplayMetrics.widthPixels;
        mStateHeight = Tools.getStatusBarHeight(getContext());
        mScreenHeight = mDisplayMetrics.heightPixels
                - mStateHeight;
    }



    /**
     * 运动轨迹动画
     */
    public void createFirstAnim(){
        animAll =new AnimatorSet();
        // Largest translation that keeps the view on screen: a 1080 pixel wide screen and a 180
        // pixel view give an mW of 900.
        int mW = mScreenWidth - getWidth();
        int mH = mScreenHeight - getHeight();
        /**
         * 创建隐藏动画
         */
        ObjectAnimator alphaAnimHide = AnimUtils.createAlphaAnim(this,1f,0f,200);
        /**
         * 创建出现动画
         */
        ObjectAnimator alphaAnimShow = AnimUtils.createAlphaAnim(this, 0f, 1f, 200);
        alphaAnimShow.setStartDelay(200);
        /**
         * 创建向右移动动画
         */
        ObjectAnimator transXToAll = AnimUtils.createTransXAnim(this,0,mW,200);
        /**
         * 创建折返到最左边动画
         */
        ObjectAnimator transXToZore = AnimUtils.createTransXAnim(this, mW, 0, 200);
        /**
         * 创建移动Y动画
         */
        ObjectAnimator transY = AnimUtils.createTransYAnim(this,0,mH/mVerCount,200);
        /**
         * 折返向下移动一个
         */
        AnimatorSet seq = new AnimatorSet();
        // Moves back to x 0 and one row down at the same time; the index lookups below depend on
        // this child order, with X first and Y second.
        seq.playTogether(transXToZore, transY);
        /**
         * 向下移动一格
         */
        AnimatorSet animatorSetAlpha = new AnimatorSet();
        // Fade out, move back and down, fade in; child 1 of this set is seq, which the clones
        // below reach with get(1).
        animatorSetAlpha.playSequentially(alphaAnimHide,seq,alphaAnimShow);
        /**
         * 从当前位置回到原点
         */
        AnimatorSet transBack = AnimUtils.createTransToCenterAnim(this,getX(),0,getY(),0,0);
        /**
         * 向最右边移动一格
         */
        AnimatorSet animatorSet = new AnimatorSet();
        // One full row: fade out, jump to the right edge, fade in, then animatorSetAlpha brings
        // the view back to the left one row lower; animatorSetAlpha is child 3.
        animatorSet.playSequentially(alphaAnimHide,transXToAll,alphaAnimShow,animatorSetAlpha);

        /**
         * 顺序执行(回到原点+向最右边移动一格)
         */
        List<Animator> items = new ArrayList<>();
        items.add(transBack);
        items.add(animatorSet);
        /**
         * 向下移动三格
         */
        for (int i = 1; i < 4; i++) {
            // Each clone is retargeted through child 3, then seq, then transY, so pass i moves
            // from step i to step i + 1; with a 200 pixel step, i = 1 goes from 200 to 400 and i =
            // 3 ends at 800, four rows down.
            AnimatorSet set = animatorSet.clone();
            ObjectAnimator animV=(ObjectAnimator) ((AnimatorSet) ((AnimatorSet) set.getChildAnimations().get(3)).getChildAnimations().get(1)).getChildAnimations().get(1);
            animV.setFloatValues(i*(mH/mVerCount),(i+1)*(mH/mVerCount));
            items.add(set);
        }
        // Fades the view from x mW and y four steps to the middle of the range, (mW / 2, mH / 2).
        AnimatorSet animToCenter = new AnimatorSet();
        /**
         * 移动到中心
         */
        animToCenter.playSequentially(alphaAnimHide.clone(), AnimUtils.createTransToCenterAnim(this, mW, mW / 2, 4 * (mH / mVerCount), mH / 2, 200), alphaAnimShow.clone());
        items.add(animToCenter);
        /**
         * 锤子
         */
        items.add(createKnockAnim());
        /**
         * 回到最左边，再向上移动一格并移到最右边
         */
        AnimatorSet animOverScrToZore = new AnimatorSet();
        // Returns horizontally from mW to 0 between fades; it is cloned for each upward row.
        animOverScrToZore.playSequentially(alphaAnimHide.clone(),transXToZore.clone(),alphaAnimShow.clone());
        // Climbs back up: for i = 3, 2, 1, a clone of animatorSetAlpha gets its Y animator set
        // from step i to step i - 1 and its X animator set from 0 to mW, so with a 200 pixel step
        // the rows go 600 to 400, 400 to 200 and 200 to 0.
        for (int i = 3; i>0;i--){
            items.add(animOverScrToZore.clone());
            AnimatorSet animOverBack = animatorSetAlpha.clone();
            ObjectAnimator animV=(ObjectAnimator) ((AnimatorSet) animOverBack.getChildAnimations().get(1)).getChildAnimations().get(1);
            animV.setFloatValues(i * (mH / mVerCount), (i - 1) * (mH / mVerCount));
            ObjectAnimator animH=(ObjectAnimator) ((AnimatorSet) animOverBack.getChildAnimations().get(1)).getChildAnimations().get(0);
            animH.setFloatValues(0,mW);
            items.add(animOverBack);
            // After the top row, the view returns to the offset captured at build time and then
            // fades to the center; both moves use getX and getY as read now.
            if (i==1){
                items.add(alphaAnimHide.clone());
                items.add(AnimUtils.createTransToCenterAnim(this,getX(),0,getY(),0,200));
                items.add(alphaAnimShow.clone());
                AnimatorSet animToCenterAgain = new AnimatorSet();
                animToCenterAgain.playSequentially(alphaAnimHide.clone(),AnimUtils.createTransToCenterAnim(this,getX(),mW/2,getY(),mH/2,200),alphaAnimShow.clone());
                items.add(animToCenterAgain);
            }
        }
        animAll.playSequentially(items);

        animAll.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Restarting on end makes the sequence loop until cancelAnim removes this
                // listener.
                animAll.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animAll.start();

    }
    /**
     * 星光动画
     */
    public void createSecondAnim(){
        // Fades in, then drops from the center to the bottom-left in 500 ms.
        ObjectAnimator alphaAnimShow = AnimUtils.createAlphaAnim(this, 0f, 1f, 200);
        animAll =new AnimatorSet();
        int mW = mScreenWidth -getWidth();
        int mH = mScreenHeight - getHeight();
        List<Animator> items = new ArrayList<>();
        items.add(alphaAnimShow);
        int scrollDuration=1000;
        items.add(AnimUtils.createTransToCenterAnim(this,mW/2,0,mH/2,mH,500));
        // Zigzags between the bottom and top edges in 1000 ms legs while moving right. With an mW
        // of 900 and a 100 pixel view, the X legs are 0 to 100, 100 to 400, 400 to 500, 500 to 800
        // and 800 to 900, alternating y from mH to 0 and from 0 to mH.
        items.add(AnimUtils.createTransToCenterAnim(this,0,getWidth(),mH,0,scrollDuration));
        items.add(AnimUtils.createTransToCenterAnim(this, getWidth(), (mW - getWidth()) / 2, 0, mH, scrollDuration));
        items.add(AnimUtils.createTransToCenterAnim(this, (mW - getWidth()) / 2, (mW - getWidth()) / 2 + getWidth(), mH, 0, scrollDuration));
        items.add(AnimUtils.createTransToCenterAnim(this, (mW - getWidth()) / 2 + getWidth(), mW - getWidth(), 0, mH, scrollDuration));
        items.add(AnimUtils.createTransToCenterAnim(this, mW - getWidth(), mW, mH, 0, scrollDuration));
        animAll.playSequentially(items);
        animAll.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Same endless restart as in createFirstAnim.
                animAll.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animAll.start();

    }
    /**
     * 星光动画
     */
    public void createSecondAnim(boolean isLand){
        // The vertical range comes from the stored screen width and the horizontal range from the
        // stored screen height; the legs are otherwise the same as in createSecondAnim().
        if (isLand==true){
            ObjectAnimator alphaAnimShow = AnimUtils.createAlphaAnim(this, 0f, 1f, 200);
            animAll =new AnimatorSet();
            int mH = mScreenWidth -getHeight();
            int mW = mScreenHeight - getWidth();
            List<Animator> items = new ArrayList<>();
            items.add(alphaAnimShow);
            int scrollDuration=1000;
            items.add(AnimUtils.createTransToCenterAnim(this,mW/2,0,mH/2,mH,500));
            items.add(AnimUtils.createTransToCenterAnim(this,0,getWidth(),mH,0,scrollDuration));
            items.add(AnimUtils.createTransToCenterAnim(this, getWidth(), (mW - getWidth()) / 2, 0, mH, scrollDuration));
            items.add(AnimUtils.createTransToCenterAnim(this, (mW - getWidth()) / 2, (mW - getWidth()) / 2 + getWidth(), mH, 0, scrollDuration));
            items.add(AnimUtils.createTransToCenterAnim(this, (mW - getWidth()) / 2 + getWidth(), mW - getWidth(), 0, mH, scrollDuration));
            items.add(AnimUtils.createTransToCenterAnim(this, mW - getWidth(), mW, mH, 0, scrollDuration));
            animAll.playSequentially(items);
            animAll.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    animAll.start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animAll.start();
        }else {
            // False falls back to the version without swapped ranges.
            createSecondAnim();
        }

    }
    /**
     * 水平左右滑动
     */
    public void createThirdAnim(){
        ObjectAnimator alphaAnimShow = AnimUtils.createAlphaAnim(this, 0f, 1f, 200);
        animAll =new AnimatorSet();
        int mW = mScreenWidth -getWidth();
        int mH = mScreenHeight - getHeight();
        List<Animator> items = new ArrayList<>();
        items.add(alphaAnimShow);
        // The control points lie far outside the screen in x, at minus two and plus three times
        // mW, so the curve sweeps across the width while going from (mW, 0) down to (getWidth(),
        // mH) in 3000 ms.
        items.add(createBssizerAnim(mW,0,-mW*2,-mH/18,(mW*3-getWidth()),(mH/18)*19,getWidth(),mH,3000));
        // A straight 600 ms move along the bottom from getWidth() to mW - getWidth(); the second
        // curve then climbs back to (0, 0).
        items.add(AnimUtils.createTransXAnim(this,getWidth(),mW-getWidth(),600));
        items.add(createBssizerAnim(mW -getWidth(),mH,-mW*2+getWidth(),(mH/18)*19,mW*3,-mH/18,0,0,3000));
        animAll.playSequentially(items);
        animAll.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                animAll.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animAll.start();
    }
    public void cancelAnim(){
        // Listeners are removed first; otherwise end() would fire the restart listener and start
        // the loop again.
        animAll.removeAllListeners();
        animAll.end();
        animAll.cancel();
    }

    /**
     * 回到原始位置，然后重新开始动画
     */
    public void goBack() {
        ObjectAnimator alphaAnimHide = AnimUtils.createAlphaAnim(this,1f,0f,200);
        // Built only once, so transBack keeps the getX and getY from the first call, and later
        // calls replay that same move.
        if (setBack==null){
            setBack=new AnimatorSet();
            AnimatorSet transBack = AnimUtils.createTransToCenterAnim(this, getX(), 0, getY(), 0, 0);
            setBack.playSequentially(alphaAnimHide, transBack);
            setBack.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarts the loop and adds a fresh restart listener, because cancelAnim
                    // removed the old ones; each completed goBack adds one more listener to
                    // animAll.
                    if (null!=animAll){
                        animAll.start();
                        animAll.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animAll.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled return also removes the animAll listeners, so that loop stops
                    // restarting.
                    animAll.removeAllListeners();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        setBack.start();
    }


    /**
     * 贝塞尔曲线动画
     */
    private ObjectAnimator createBssizerAnim(float x0,float y0,float xc1,float yc1,float xc2,float yc2,float x2,float y2,int duration ){
        // PathEvaluator interpolates the AnimatorPath points, and the animator passes each result
        // to setButtonLoc, which it finds by name from the buttonLoc property.
        AnimatorPath path = new AnimatorPath();
        path.moveTo(x0, y0);
        path.curveTo(xc1,yc1,xc2,yc2,x2,y2);
        //执行动画
        ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
                new PathEvaluator(), path.getPoints().toArray());
        anim.setDuration(duration);
        return anim;
    }
    /**
     * 敲的动画
     */
    private ObjectAnimator createKnockAnim(){
        // Hammer path over 4000 ms; with a 200 pixel step and an mH of 1400, it runs through the
        // center (mW / 2, 700), the bottom-right, row 5 at y 1000 left then right, the
        // bottom-left, up to (mW / 2, 1200) and back to the center.
        int mW = mScreenWidth - getWidth();
        int mH = mScreenHeight - getHeight();
        AnimatorPath path = new AnimatorPath();
        path.lineTo(mW/2,mH/2);
        path.lineTo(mW,mH);
        path.lineTo(0,5*(mH/mVerCount));
        path.lineTo(mW,5*(mH/mVerCount));
        path.lineTo(0,mH);
        path.lineTo(mW/2,6*(mH/mVerCount));
        path.lineTo(mW/2,mH/2);
        //执行动画
        ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
                new PathEvaluator(), path.getPoints().toArray());
        anim.setDuration(4000);
        return anim;
    }


    /**
     *  动画容器里面必须有这么一个影射，这样才能做动画
     */
    @SuppressLint("NewApi")
    public void setButtonLoc(PathPoint newLoc) {
        // Setter reached by name through the buttonLoc property, so renaming it breaks every path
        // animator; the values are translations relative to the laid-out position.
        setTranslationX(newLoc.getmX());
        setTranslationY(newLoc.getmY());
    }
}
