/*
 * Shadows the package manager so that package info requested with GET_SIGNATURES carries
 * CERTIFICATE. It does this only when Robolectric returned no signatures, and leaves existing ones
 * in place.
 */
package letest.ncertbooks;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric installs the app without a signing certificate; a device always has one, and the
 * app signs its API requests with its hash. This gives the installed package a fixed certificate.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {

    /**
     * The same fixed certificate is used in every run, so the hash the app sends is the same each
     * time.
     */
    static final Signature CERTIFICATE = new Signature("3082010a0282010100c0ffee");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // flags can combine several GET_* bits, so only the signatures bit is tested.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[]{CERTIFICATE};
        }
        return info;
    }
}
