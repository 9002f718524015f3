package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for React Native's ReactRootView (React Native can't load on a JVM): the view the
 * JavaScript app draws into. As no JavaScript can run, starting the app shows its name in the
 * view; unmounting empties it again.
 */
public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(moduleName);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void unmountReactApplication() {
        removeAllViews();
    }
}
