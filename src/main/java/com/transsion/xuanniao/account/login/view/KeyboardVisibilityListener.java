/*
 * Moves privacyLayout2 above the soft keyboard in the login activity. On each global layout it
 * compares the window's visible frame with the decor view height, and a visible height under 72%
 * of that counts as the keyboard being shown. The window height, the privacy layout height, the
 * current offset and the running animator are all LoginActivity fields that this listener reads
 * and overwrites. It cancels any earlier animator before starting a new one.
 */
package com.transsion.xuanniao.account.login.view;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 解决软键盘挡住输入框问题
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final LoginActivity activity;

    public KeyboardVisibilityListener(LoginActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onGlobalLayout() {
        Rect vRect = new Rect();
        final View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(vRect);
        int visibleHeight=vRect.bottom-vRect.top;//可见区域高度
        // Both cached heights are filled on the first layout. A zero value means not measured yet,
        // so they are read again until the view reports a height that is not zero.
        if (activity.windowHeight==0){
            //取屏幕高度
            activity.windowHeight= decorView.getHeight();
        }
        if (activity.privacyLayoutHeight==0){
            //privacyLayout 高度
            activity.privacyLayoutHeight=activity.privacyLayout.getHeight();
        }
        //可见区域高度小于窗口高度的72%时认为键盘已弹出
        boolean keyboardShow = (double) visibleHeight/activity.windowHeight<0.72;
        int transY=0;
        boolean animate=false;
        if(keyboardShow){
            int[] location=new int[2];
            activity.privacyLayout.getLocationInWindow(location);
            int pclBottom=location[1]+activity.privacyLayout.getHeight();
            // transY is how far the bottom of privacyLayout lies below the bottom of the visible
            // frame, negated so privacyLayout2 moves up. For example, a layout bottom of 1800 and
            // a visible bottom of 1200 give transY = -600.
            transY= -(pclBottom-vRect.bottom);
            // A new animation starts only when there is none yet or the offset has changed. This
            // way repeated layout passes at the same keyboard height do not restart it.
            if (activity.floatAnimator==null||activity.floatTransY!=transY){
                activity.floatTransY=transY;
                if (activity.floatAnimator!=null){
                    activity.floatAnimator.cancel();
                }
                activity.floatAnimator=activity.privacyLayout2.animate().translationY(transY).alpha(1.0f).setDuration(200L)
                    .setListener(new KeyboardShowAnimatorListener(this));
                activity.floatAnimator.start();
                animate=true;
            }
            Log.d("com.palm.id.log", "keyboardShow vRect = "+vRect+", pclBottom = "+pclBottom+
                ", transY = "+transY+", animate = "+animate);
        }else {
            if (activity.floatAnimator!=null){
                activity.floatAnimator.cancel();
            }
            // A non-zero offset means the copy is still raised, so it slides back to 0 and fades
            // out. Otherwise it is hidden at once, but only if privacyLayout still has its cached
            // height.
            if (activity.floatTransY!=0){
                activity.floatTransY=0;
                activity.floatAnimator=activity.privacyLayout2.animate().translationY(0).alpha(0.0f).setDuration(200L)
                    .setListener(new KeyboardHideAnimatorListener(this));
                activity.floatAnimator.start();
                animate=true;
            }else if (activity.privacyLayoutHeight==activity.privacyLayout.getHeight()){
                activity.privacyLayout2.setVisibility(View.GONE);
            }
            Log.d("com.palm.id.log", "keyboardHide vRect = "+vRect+", animate = "+animate);
        }

    }
}
