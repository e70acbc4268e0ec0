/* Stand-in for the Umeng push SDK (not served by any registry): lets the app's code run.
 * One agent per process. It keeps what the app sets on it (message handler, notification click
 * handler, register / unregister callbacks), aliases and a TagManager in memory. enable() registers
 * locally (nothing remote) and tells the register callback. deliver(UMessage) hands a message to the
 * app's message handler the way a push would arrive; a tap on its notification (the notification's
 * contentIntent, a broadcast to this agent) goes to the click handler's handleMessage. */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {

    private static final String CLICK = "com.umeng.message.NOTIFICATION_CLICK";
    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager = new TagManager();
    private final Set<String> aliases = new HashSet<String>();
    private final String registrationId = UUID.randomUUID().toString();
    private int notificationId;
    private boolean debugMode;
    private volatile boolean registered;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private IUmengRegisterCallback registerCallback;
    private IUmengUnregisterCallback unregisterCallback;
    /** The delivered messages whose notifications are up, by notification id. */
    private final Map<Integer, UMessage> shown = new HashMap<Integer, UMessage>();

    private PushAgent(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UMessage msg;
                synchronized (PushAgent.this) {
                    msg = shown.remove(intent.getIntExtra("id", 0));
                }
                if (msg != null && notificationClickHandler != null) {
                    notificationClickHandler.handleMessage(PushAgent.this.context, msg);
                }
            }
        }, new IntentFilter(CLICK), Context.RECEIVER_NOT_EXPORTED);
    }

    /** The agent of the application (a new application, as in a new process, gets a new agent). */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public void setRegisterCallback(IUmengRegisterCallback callback) {
        this.registerCallback = callback;
    }

    public void setUnregisterCallback(IUmengUnregisterCallback callback) {
        this.unregisterCallback = callback;
    }

    /** Accepted; there are no app-start statistics. */
    public void onAppStart() {
    }

    /** Registers locally and tells the register callback set with setRegisterCallback. */
    public void enable() {
        enable(registerCallback);
    }

    /** Registers locally and tells the given callback (if any) the registration id. */
    public void enable(IUmengRegisterCallback callback) {
        registered = true;
        if (callback != null) {
            callback.onRegistered(registrationId);
        }
    }

    /** True once enable() has been called. */
    public boolean isRegistered() {
        return registered;
    }

    public boolean addAlias(String alias, String aliasType) {
        synchronized (aliases) {
            aliases.add(aliasType + ":" + alias);
        }
        return true;
    }

    /** True when the alias had been added. */
    public boolean removeAlias(String alias, String aliasType) {
        synchronized (aliases) {
            return aliases.remove(aliasType + ":" + alias);
        }
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /**
     * Delivers a message to the message handler, on the calling thread: a message with a non-empty
     * custom payload goes to dealWithCustomMessage; any other is a notification, built with
     * getNotification and, if one is returned, posted with the NotificationManager; its contentIntent
     * brings a tap back to this agent, which hands the message to the click handler. Nothing happens
     * when no message handler is set. (Not called by the app; it stands for an arriving push.)
     */
    public void deliver(UMessage msg) {
        UmengMessageHandler handler = messageHandler;
        if (handler == null || msg == null) {
            return;
        }
        if (msg.custom != null && msg.custom.length() > 0) {
            handler.dealWithCustomMessage(context, msg);
            return;
        }
        Notification notification = handler.getNotification(context, msg);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null && manager != null) {
            int id;
            synchronized (this) {
                id = ++notificationId;
                shown.put(id, msg);
            }
            Intent click = new Intent(CLICK).setPackage(context.getPackageName()).putExtra("id", id);
            notification.contentIntent = PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE);
            manager.notify(id, notification);
        }
    }
}
