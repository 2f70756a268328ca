package jp.co.velralio.advop.monitorservice;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
