/*
 * A process-wide holder that builds a settings loader once and passes the settings it loads to any
 * thread waiting for them. initialize must run before either load method, since both call
 * settingsLoader directly. Each load stores its result in resultRef and counts down readyLatch,
 * which awaitResult blocks on. The latch starts at 1, so after the first load awaitResult returns
 * at once with the latest stored value.
 */
package app.payment;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class SettingsFetcher {

  private final AtomicReference<Settings2> resultRef =
      new AtomicReference<>();

  private final CountDownLatch readyLatch = new CountDownLatch(1);

  private SettingsLoader settingsLoader;
  private boolean initialized = false;

  private SettingsFetcher() {
  }

  public static final class Holder {
    /**
     * Created when Holder is first used; JVM class initialization makes that happen exactly once,
     * without explicit locking.
     */
    private static final SettingsFetcher INSTANCE = new SettingsFetcher();

    Holder() {
    }

    public static SettingsFetcher getInstance() {
      return INSTANCE;
    }
  }

  public synchronized SettingsFetcher initialize(RequestContext requestContext,
      AppInfo appInfo, HttpRequestFactory httpRequestFactory, String instanceId, String alias,
      String appUrl) {
    // A second call returns this unchanged and ignores its arguments.
    if (!initialized) {
      if (settingsLoader == null) {

        String appId = appInfo.appId;
        DeviceUtil deviceInfo = new DeviceUtil();
        Context context = requestContext.getContext();
        String osInfo = DeviceUtil.getOsInfo(context);
        String deviceModel = appInfo.modelResolver.resolveModel(appInfo.modelSource);
        SystemTimeSource systemTimeSource = new SystemTimeSource();
        ConfigCache settingsJsonParser = new ConfigCache();
        PreferenceStore fileStore = new PreferenceStore(requestContext);
        String currentTimestampSeconds = IoUtils.getTimestampSeconds(context);
        // Locale.US formatting keeps appId inserted into the request URL without locale-specific
        // changes.
        String fileOrGlob = String.format(Locale.US,
            "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings", appId);
        SettingsHttpRequest
            httpSettingsData =
            new SettingsHttpRequest(requestContext, appUrl, fileOrGlob, httpRequestFactory);
        String pkg = AppInfo.getPkg();
        // The build version strings are cleaned with AppInfo.STRIP_PATTERN before they go into the
        // request.
        String period = Build.VERSION.INCREMENTAL.replaceAll(AppInfo.STRIP_PATTERN, "");
        String patched = Build.VERSION.RELEASE.replaceAll(AppInfo.STRIP_PATTERN, "");
        String ceilingPriceToStatusCodeJSON = appInfo.getCeilingPriceToStatusCodeJson();
        String commaSeparatedListOfProGuardKeeps =
            IoUtils.joinWithCommas(IoUtils.readProGuardKeeps(context));
        // The id of the platform resolved from the device model is sent in the request.
        int exitCodeOK = PlatformResolver.resolve(deviceModel).id;

        SettingsRequest
            buildSettingsRequest =
            new SettingsRequest(osInfo, pkg, period, patched, ceilingPriceToStatusCodeJSON,
                commaSeparatedListOfProGuardKeeps, alias, instanceId, exitCodeOK, currentTimestampSeconds);

        settingsLoader =
            new SettingsWorker(requestContext, buildSettingsRequest, systemTimeSource,
                settingsJsonParser, fileStore, httpSettingsData);
      }
      initialized = true;
    }
    return this;
  }

  public Settings2 awaitResult() {
    try {
      // Blocks until a load method has run at least once. An interrupt is reported and gives null.
      readyLatch.await();
      return resultRef.get();
    } catch (InterruptedException e) {
      CrashReporter.notifyError();
      return null;
    }
  }

  public synchronized boolean loadCachedSettings() {
    Settings2 settings = settingsLoader.loadSettings();
    resultRef.set(settings);
    readyLatch.countDown();
    // Reports whether settings were loaded; a null result still releases waiting threads, which
    // then receive null.
    return settings != null;
  }

  public synchronized boolean loadSkippingCache() {
    // Passes CachePolicy.SKIP_CACHE_LOOKUP, and unlike loadCachedSettings, a null result here is
    // also reported through CrashReporter.
    Settings2
        settingsSynced =
        settingsLoader.loadSettings(CachePolicy.SKIP_CACHE_LOOKUP);
    resultRef.set(settingsSynced);
    readyLatch.countDown();
    if (settingsSynced == null) {
      CrashReporter.notifyError();
    }
    return settingsSynced != null;
  }
}
