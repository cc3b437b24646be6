/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: the platform Fragment has every member the app's fragments use.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
