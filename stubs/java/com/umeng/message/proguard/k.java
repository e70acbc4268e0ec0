/* Stand-in for the Umeng push SDK (not served by any registry): lets the app's code run.
 * The app only names the exception type k.e in catch clauses; it is unchecked and nothing throws it. */
package com.umeng.message.proguard;

public final class k {
    private k() {
    }

    public static class e extends RuntimeException {
    }
}
