package com.welretra.radella.helper;

import android.content.Context;

/**
 * Turns the icon name that a local prop carries (e.g. "face_ic_delete_all") into its drawable id,
 * or a mipmap of that name; 0 when there is neither.
 */
public class PropIconLoader {

    public static int loadIcon(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
