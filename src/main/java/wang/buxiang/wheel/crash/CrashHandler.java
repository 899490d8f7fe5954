/*
 * Declares only a public static field that can hold one CrashHandler; nothing here assigns it.
 */
package wang.buxiang.wheel.crash;

public final class CrashHandler {
    public static CrashHandler instance;
}
