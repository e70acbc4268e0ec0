/* Stand-in for the Umeng feedback SDK (not served by any registry): lets the app's code run.
 * Calls are accepted; no feedback screen is shown. */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    /** Does nothing. */
    public void startFeedbackActivity() {
    }
}
