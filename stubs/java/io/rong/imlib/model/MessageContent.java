/* Stand-in for RongCloud IM (io.rong), not served by any registry: base type of message bodies. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
