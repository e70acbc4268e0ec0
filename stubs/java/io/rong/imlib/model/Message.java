/* Stand-in for RongCloud IM (io.rong), not served by any registry: a message carrying its content. */
package io.rong.imlib.model;

public class Message {

    private final MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
