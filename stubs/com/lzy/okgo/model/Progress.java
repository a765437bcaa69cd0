// Part of the small replacement for the OkGo download library (see com.lzy.okgo.OkGo).
package com.lzy.okgo.model;

public class Progress {
    /** Share of the body received so far, 0..1. */
    public final float fraction;

    public Progress(float fraction) {
        this.fraction = fraction;
    }
}
