/*
 * Checks and requests runtime permissions: checkPermission returns true when all given permissions
 * are held or the OS is below API 23, and otherwise starts the system request and returns false,
 * with the answer delivered later to the activity's result callback. checkGrant then reads those
 * results.
 */
package com.obnenia.autofm.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * Hold the arguments of the most recent checkPermission call.
     */
    private static String[] permissions;
    private static Activity act;
    private static int requestCode;

    //检测权限，如果有权限，返回true；如果没权限，动态申请权限，返回false
    public static boolean checkPermission(Activity act,String[] permissions,int requestCode) {
        PermissionUtil.act = act;
        PermissionUtil.permissions = permissions;
        PermissionUtil.requestCode = requestCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = PackageManager.PERMISSION_GRANTED;
            // Stops at the first permission not granted; an empty array counts as granted.
            for (String per:permissions) {
                //检查权限并发起对应的权限申请
                ret = ContextCompat.checkSelfPermission(act, per);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
            if (ret != PackageManager.PERMISSION_GRANTED) {
                // Requests the whole array, including permissions already granted.
                ActivityCompat.requestPermissions(act,permissions,requestCode);
                return false;
            } else {
                return true;
            }
        } else {
            //Build.VERSION<23,直接返回true
            return true;
        }
    }

    //检查权限结果
    public static boolean checkGrant(int[] grantResults) {
        // null counts as denied, while an empty array passes the loop and counts as granted.
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


}
