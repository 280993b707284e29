/*
 * Stand-in for the WeChat app (package com.tencent.mm) on the phone, for the Robolectric host.
 * It registers that package on Robolectric's package manager with the signing certificate that the
 * WeChat OpenSDK checks, read from the SDK at run time, so that the SDK's sendReq really runs; what
 * the SDK sends arrives as the intent of the activity it starts in WeChat, which received() hands back.
 */
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    /** Installs WeChat on the device, signed as the SDK expects. */
    public static void install(Context context) throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // Only name and signature are set; unlike the real WeChat app, nothing here receives or
        // acts on the requests, which stay queued as started activities for received().
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The next request that WeChat received, or null when none came. */
    public static Intent received() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }
}
