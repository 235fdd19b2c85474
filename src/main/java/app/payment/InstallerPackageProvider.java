/*
 * Looks up the name of the package that installed this app, going through a ValueHolder that is
 * given this object as its loader. An unknown installer is loaded as an empty string and turned
 * back into null for callers.
 */
package app.payment;

import android.content.Context;

public final class InstallerPackageProvider implements ContextLoader {

    private final ContextLoader<String> stringLoader;
    private final ValueHolder<String> cachedLoader;

    public InstallerPackageProvider() {
        // The provider is its own loader, so the holder calls back into load below.
        this.stringLoader = this;
        this.cachedLoader = new ValueHolder<>();
    }

    public final String getInstallerPackage(Context context) {
        String pkg;

        try {
            pkg = this.cachedLoader.get(context, this.stringLoader);
            // load maps a null installer to the empty string, so it is converted back to null
            // here; any exception also yields null after logging.
            if("".equals(pkg)) {
                pkg = null;
            }
        } catch (Exception e) {
            CrashReporter.log();
            pkg = null;
        }

        return pkg;
    }

    @Override
    public final Object load(Context context) {
        String pkg = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return pkg == null ? "" : pkg;
    }
}
