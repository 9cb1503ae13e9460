/*
 * Fixed banner dimensions, which AMBanner converts to pixels for its activity when it places the
 * view.
 */
package com.braleno.sdk;

/**
 * Banner sizes in dp.
 */
public enum AMBannerSize {
    STANDARD(320, 50);

    public final int width;
    public final int height;

    AMBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
