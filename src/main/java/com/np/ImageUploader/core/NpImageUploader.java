package com.np.ImageUploader.core;

import java.util.UUID;

/**
 * The app class as far as the order store needs it: the id of this run and the app's version.
 */
public class NpImageUploader {

    /**
     * Made once per run, so temp files of two runs never share a name.
     */
    public static String uniqueSessId = UUID.randomUUID().toString();

    private static final int appVersionNo = 1030300;

    public static int getAppVersionNo() {
        return appVersionNo;
    }
}
