// Stand-in for an obfuscated outside helper that binds a course image behind an immersive screen
// (its library is not served and its name is not known). It only records the image on the window's
// root view, where a screen can read it back; it draws and fetches nothing.
package com.a.a.a;

import android.app.Activity;

public class a {
    public static void a(Activity activity, String pic) {
        activity.getWindow().getDecorView().setTag(pic);
    }
}
