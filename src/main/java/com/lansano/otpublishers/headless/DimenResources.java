package com.lansano.otpublishers.headless;

/**
 * Style resources of the TV purpose detail: its sheet theme, the theme for its inflater and its
 * window animation.
 */
public final class DimenResources {
    public static final int detailDialogTheme = R.style.OTTvDetailSheetTheme;
    public static final int tvTheme = R.style.OTTvTheme;
    public static final int slideAnimation = R.style.OTTvSlideAnimation;

    private DimenResources() {
    }
}
