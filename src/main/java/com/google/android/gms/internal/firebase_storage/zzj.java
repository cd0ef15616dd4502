/*
 * Runs a Runnable either through the Executor given to the constructor or, when that Executor is
 * null, by posting it to a Handler on the main looper.
 */
package com.google.android.gms.internal.firebase_storage;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.storage.zzu;

import java.util.concurrent.Executor;

public final class zzj {
    private final Executor zzdx;
    private final Handler mHandler;
    private static boolean zzdy = false;

    public zzj(@Nullable Executor executor) {
        this.zzdx = executor;
        // The Handler is created only when no Executor is given, so zze posts to the main thread
        // only in that case.
        this.mHandler = this.zzdx == null ? new Handler(Looper.getMainLooper()) : null;
    }

    public final void zze(@NonNull Runnable runnable) {
        // A null Runnable is rejected here, before it can be dispatched.
        Preconditions.checkNotNull(runnable);
        if (this.mHandler == null) {
            if (this.zzdx != null) {
                this.zzdx.execute(runnable);
                return;
            }
            zzu.zzd(runnable);
            return;
        }
        this.mHandler.post(runnable);
    }
}
