/*
 * Stand-in for RongCloud IMKit 2.x (io.rong.*), a chat service that cannot be had here: the calls
 * the code makes, answered in process. Nothing is sent anywhere; every callback is called
 * directly on the caller's thread.
 * - connect: onSuccess(user id derived from the token) for a non-empty token, onTokenIncorrect()
 *   for an empty or null one.
 * - joinChatRoom / joinExistChatRoom / quitChatRoom: onSuccess().
 * - sendMessage: onAttached(message), then onSuccess(message). A sent message is not echoed to the
 *   receive listener, and nothing else arrives, so the listener is only kept.
 * - startChatRoomChat: starts ACTION_VIEW on rong://<package>/conversation/chatroom?targetId=<id>.
 * - init / registerMessageTemplate: keep the application context and the providers, keyed by the
 *   message class named in each provider's @ProviderTag.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static Context sContext;
    private static RongIMClient.OnReceiveMessageListener sReceiveMessageListener;
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> sTemplates =
            new HashMap<>();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Keeps the provider under the message class of its @ProviderTag; a later provider for the
     * same class replaces the earlier one.
     */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        sTemplates.put(tag.messageContent(), provider);
    }

    /**
     * The user id reported on success is "user_" followed by the token's hash in hex, so the same
     * token always gives the same id.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
            return;
        }
        callback.onSuccess("user_" + Integer.toHexString(token.hashCode()));
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public void joinChatRoom(String chatroomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        callback.onSuccess();
    }

    public void joinExistChatRoom(String chatroomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        callback.onSuccess();
    }

    public void quitChatRoom(String chatroomId, RongIMClient.OperationCallback callback) {
        callback.onSuccess();
    }

    /**
     * Opens the chat room screen: ACTION_VIEW on rong://<package>/conversation/chatroom?targetId=id,
     * so an activity of the app must declare that intent filter. createIfNotExist is not used.
     */
    public void startChatRoomChat(Context context, String chatroomId, boolean createIfNotExist) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.CHATROOM.getName())
                .appendQueryParameter("targetId", chatroomId).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * pushContent and pushData are not used.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        callback.onAttached(message);
        callback.onSuccess(message);
    }
}
