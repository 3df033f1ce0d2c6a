/*
 * Registers a message provider for the ChatMessage content type in the io.rong imkit: the
 * @ProviderTag annotation names ChatMessage as its content class, and the generic parameter makes
 * each callback receive its message as a ChatMessage.
 */
package com.alritia.rong;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ChatMessage.class)
public class ChatItemProvider extends IContainerItemProvider.MessageProvider<ChatMessage> {




    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void bindView(View view, int i, ChatMessage myTextMessage, UIMessage uiMessage) {

    }

    @Override
    public Spannable getContentSummary(ChatMessage myTextMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, ChatMessage myTextMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, ChatMessage myTextMessage, UIMessage uiMessage) {

    }
}
