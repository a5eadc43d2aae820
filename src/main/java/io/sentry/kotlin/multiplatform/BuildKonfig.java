/*
 * Holds four string constants, each assigned once in the static initializer and read through
 * static fields; the private constructor leaves INSTANCE as the only object of the class.
 */
package io.sentry.kotlin.multiplatform;

public final class BuildKonfig {
    public static final BuildKonfig INSTANCE = new BuildKonfig();
    public static final String b;
    public static final String c;
    public static final String d;
    public static final String e;

    static {
        b = "sentry.java.android.kmp";
        c = "0.7.1";
        d = "maven:io.sentry:sentry-android";
        e = "7.9.0";
    }

    private BuildKonfig() {
    }
}
