/* Stand-in for the Umeng push SDK (not served by any registry): lets the app's code run.
 * Keeps the device's tags in memory (nothing remote); add and reset answer with a Result. */
package com.umeng.message.tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

    /** Outcome of a tag call: always "ok", with the tags held afterwards. */
    public static class Result {
        private final String status;
        private final List<String> tags;

        Result(String status, List<String> tags) {
            this.status = status;
            this.tags = tags;
        }

        @Override
        public String toString() {
            return "Result{status=" + status + ", tags=" + tags + "}";
        }
    }

    private final Set<String> tags = new LinkedHashSet<String>();

    public synchronized Result add(String... newTags) {
        if (newTags != null) {
            tags.addAll(Arrays.asList(newTags));
        }
        return new Result("ok", new ArrayList<String>(tags));
    }

    /** Removes all tags. */
    public synchronized Result reset() {
        tags.clear();
        return new Result("ok", new ArrayList<String>(tags));
    }
}
