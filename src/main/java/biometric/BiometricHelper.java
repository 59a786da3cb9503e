/*
 * Keeps a context together with a BiometricManager that is created lazily for it.
 */
package biometric;

import android.content.Context;

import androidx.biometric.BiometricManager;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The device's biometric support for a context; the manager is looked up on first use.
 */
public class BiometricHelper {

    public final Context context;
    public final Lazy<BiometricManager> biometricManager;

    public BiometricHelper(Context context) {
        this.context = context;
        // Kotlin's default lazy is synchronized, so the manager is created once, on the first
        // value access, even across threads.
        this.biometricManager = LazyKt.lazy(() -> BiometricManager.from(context));
    }
}
