// Stand-in for the support library's MultiDexApplication: the host loads one class path, so there is
// nothing to install and it is a plain Application.
package android.support.multidex;

/**
 * Skips the library's MultiDex.install call.
 */
public class MultiDexApplication extends android.app.Application {
}
