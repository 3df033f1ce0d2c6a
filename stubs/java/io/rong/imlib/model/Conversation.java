/*
 * Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.Conversation), part of a chat service that
 * cannot be had here: only the conversation type the code uses (chat rooms).
 */
package io.rong.imlib.model;

public class Conversation {

    private Conversation() {
    }

    public enum ConversationType {
        CHATROOM("chatroom");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /**
         * The lower-case name used in rong:// conversation uris.
         */
        public String getName() {
            return name;
        }
    }
}
