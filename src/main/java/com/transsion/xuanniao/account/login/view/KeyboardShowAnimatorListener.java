package com.transsion.xuanniao.account.login.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class KeyboardShowAnimatorListener extends AnimatorListenerAdapter {
    public final KeyboardVisibilityListener owner;

    public KeyboardShowAnimatorListener(KeyboardVisibilityListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.activity.privacyLayout2.setVisibility(View.VISIBLE);
    }
}
