/* Stand-in for RongCloud IM (io.rong), not served by any registry: a conversation-list row; the app reads nothing from it. */
package io.rong.imkit.model;

public class UIConversation {
}
