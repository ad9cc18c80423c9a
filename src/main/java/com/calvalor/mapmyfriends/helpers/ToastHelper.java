/*
 * Shows a short toast with the given text in the given context.
 */
package com.calvalor.mapmyfriends.helpers;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showBaseToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
