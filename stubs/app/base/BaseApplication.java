// Stand-in for the vendor's base Application class (package "base"), which the first commit does
// not contain. MyRemocon extends it and only uses Application's own onCreate() and onTerminate(),
// so a plain android.app.Application is all it needs to be.
package base;

public class BaseApplication extends android.app.Application {}
