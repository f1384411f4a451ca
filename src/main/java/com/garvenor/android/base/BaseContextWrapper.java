/*
 * Resolves color, pixel-size dimension, integer and drawable resource ids through the Resources of
 * the Context given at construction; the base fragment and activity each build one and pass their
 * own dimension and integer lookups to it.
 */
package com.garvenor.android.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

class BaseContextWrapper {

    private Context context;

    BaseContextWrapper(Context context) {
        this.context = context;
    }

    int getColor(int colorId) {
        return context.getResources().getColor(colorId);
    }

    int getDimen(int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    int getInteger(int integerId) {
        return context.getResources().getInteger(integerId);
    }

    Drawable getDrawable(int drawableId) {
        return context.getResources().getDrawable(drawableId);
    }

}
