package com.transsion.xuanniao.account.login.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class KeyboardHideAnimatorListener extends AnimatorListenerAdapter {
    public final KeyboardVisibilityListener owner;

    public KeyboardHideAnimatorListener(KeyboardVisibilityListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.activity.privacyLayout2.setVisibility(View.GONE);
    }
}
