/*
 * Shows a short toast with MyApplication.instance, which its onCreate must have set first.
 */
package util;

import android.widget.Toast;

import com.tst.conti.MyApplication;

public final class ToastUtils {
    public static void show(String message) {
        Toast.makeText(MyApplication.instance, message, Toast.LENGTH_SHORT).show();
    }
}
