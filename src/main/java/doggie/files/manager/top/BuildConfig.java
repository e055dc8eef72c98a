package doggie.files.manager.top;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
