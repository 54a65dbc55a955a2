package com.lansano.otpublishers.headless;

/**
 * Dimension resources of the TV purpose detail.
 */
public final class ViewIdResources {
    public static final int detailPanelWidth = R.dimen.ot_tv_detail_panel_width;

    private ViewIdResources() {
    }
}
