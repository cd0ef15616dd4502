// Stand-in for the file store client's fallback runner that zzj calls when it has neither an
// executor nor a handler: runs the runnable on the main looper.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

public class zzu {
    public static void zzd(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
