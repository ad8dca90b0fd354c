package pl.quavabex.geodriller;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
