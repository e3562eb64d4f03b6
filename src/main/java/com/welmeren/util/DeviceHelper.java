/*
 * Answers device questions: whether the `isPhone` resource flag is set, and whether the phone flow
 * and camera file flow may be used. Each flow check compares the upper-cased manufacturer and
 * model against one excluded pair.
 */
package com.welmeren.util;

import android.content.Context;
import android.os.Build;

import com.welmeren.androidapp.R;

public final class DeviceHelper {

    public static boolean isPhone(Context context) {
        return context.getResources().getBoolean(R.bool.isPhone);
    }

    public static boolean canUsePhoneFlow() {
        // The result is false only when both the manufacturer and the model match. If either
        // differs, it is true.
        return !deviceManufacturer().equals("XIAOMI") || !deviceModel().equals("MI PAD 4");
    }

    public static boolean canUseCameraFileFlow() {
        return !deviceManufacturer().equals("XIAOMI") || !deviceModel().equals("MI PAD 4");
    }

    private static String deviceManufacturer() {
        return Build.MANUFACTURER.toUpperCase();
    }

    private static String deviceModel() {
        return Build.MODEL.toUpperCase();
    }

}
