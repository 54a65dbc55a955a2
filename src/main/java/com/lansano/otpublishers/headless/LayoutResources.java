package com.lansano.otpublishers.headless;

/**
 * Layout resources of the TV purpose detail.
 */
public final class LayoutResources {
    public static final int pcDetailLayout = R.layout.ot_tv_pc_detail;

    private LayoutResources() {
    }
}
