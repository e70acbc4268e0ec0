/* Stand-in for RongCloud IM (io.rong), not served by any registry: only the conversation type the app declares. */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
    }
}
