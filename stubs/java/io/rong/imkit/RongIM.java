/* Stand-in for RongCloud IM (io.rong), not served by any registry: keeps init/connect/listeners in
 * memory, answers connect locally, and opens the app's conversation screen the way the SDK does. */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import android.view.View;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static Context appContext;
    private static String connectedUserId;
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static RongIMClient.OnReceivePushMessageListener receivePushMessageListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private OnSendMessageListener sendMessageListener;

    private RongIM() {
    }

    public static void init(Context context) {
        appContext = context;
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** No server here: an empty token is "incorrect", any other token connects and stands for the user id. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            connectedUserId = null;
            if (callback != null) callback.onTokenIncorrect();
            return;
        }
        // Answers at once with no server: any non-empty token succeeds and comes back as the user
        // id, unlike RongCloud, whose server checks the token and returns the user id bound to it.
        connectedUserId = token;
        if (callback != null) callback.onSuccess(connectedUserId);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void disconnect() {
        connectedUserId = null;
    }

    /** Opens the app's conversation activity via rong://<package>/conversation/private?targetId=..&title=.. */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public enum SentMessageErrorCode {
    }
}
