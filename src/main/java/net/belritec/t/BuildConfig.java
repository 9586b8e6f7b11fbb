package net.belritec.t;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
