/*
 * Builds a plain-text mail body of app and device details framed by localized header and footer
 * strings, one "Label : value" line per item, each ended by a newline. Package info and the VM
 * property sit in their own catch-all blocks, so a failure there just leaves out those lines while
 * the rest of the body is still built.
 */
package com.ixdator.android.jpeg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Adding useful device informations to the support mail.
 */
public final class SupportMailBuilder {

    public static final SupportMailBuilder INSTANCE = new SupportMailBuilder();

    private SupportMailBuilder() {
    }

    static String buildSupportMailBody(AppCompatActivity activity) {
        String RN = "\n";
        String message = "";
        {
            message += "------------------------------------------------------------" + RN;
            message += activity.getString(R.string.support_mail_header) + RN;
            message += "------------------------------------------------------------" + RN;
        }
        try{
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            message += "App : " + packageInfo.packageName + RN;
            // versionCode is the integer build number, shown in parentheses after the versionName
            // string.
            message += "Ver : " + packageInfo.versionName + " ( " + packageInfo.versionCode + " )" + RN;
        }
        catch (Throwable ignored){}
        // SDK_INT is the numeric API level and RELEASE the user-visible version string.
        message += "OS : " + "Android " + android.os.Build.VERSION.SDK_INT + " ( " + android.os.Build.VERSION.RELEASE + " )" + RN;
        try{
            message += "VM : " + System.getProperty("java.vm.version") + RN;
        }
        catch (Throwable ignored){}
        {
            message += "ABI : ";
            String[] abiList = Build.SUPPORTED_ABIS;
            // Joins the ABIs with commas, adding the separator only before the second and later
            // items: ["arm64-v8a", "armeabi-v7a"] gives "ABI : arm64-v8a, armeabi-v7a"; an empty
            // array leaves "ABI : " alone on its line.
            for(int i = 0, n = abiList.length; i < n; ++i){
                if(i > 0) message += ", ";
                String abi = abiList[i];
                message += abi;
            }
            message += RN;
        }
        message += "Model : " + android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL + RN;
        {
            Point point = DisplayUtils.INSTANCE.getDisplaySize(activity);
            message += "Display : " + point.x + " x " + point.y + " ( " + DisplayUtils.INSTANCE.getScaledDensity() + " )" + RN;
        }
        message += "Language : " + Locale.getDefault() + RN;
        message += "ExternalStorageState : " + Environment.getExternalStorageState() + RN;
        message += "ExternalStorageEmulated : " + Environment.isExternalStorageEmulated() + RN;
        message += "------------------------------------------------------------" + RN;
        message += activity.getString(R.string.support_mail_footer) + RN;
        message += "------------------------------------------------------------" + RN;
        // The extra newline leaves one blank line after the closing rule.
        message += RN;
        return message;
    }
}
