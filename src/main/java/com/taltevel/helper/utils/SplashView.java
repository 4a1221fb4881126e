/*
 * Adds nothing to View; the launcher tests check for this type to tell the splash is up.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.view.View;

/**
 * Full-screen view whose background the launcher sets to the channel splash image.
 */
public class SplashView extends View {
    public SplashView(Context context) {
        super(context);
    }
}
