package com.app.hero.ui.page.live.audience

/**
 * How the public chat is laid out: [Overlay] over the room stage, without avatars, or
 * [Standalone] as the chat page of the audience tabs, with avatars and its own input buttons.
 * Passed to PublicChatFragment as the "chat_style" argument, so it is serializable (as every enum).
 */
enum class ChatStyle {
    Overlay,
    Standalone;

    companion object {
        /** The style of the audience tabs' chat page. */
        fun default(): ChatStyle = Standalone

        /** Rows without an avatar and with opaque member names. */
        fun standard(): ChatStyle = Overlay

        /** Rows with the sender's avatar on a padded background. */
        fun withAvatar(): ChatStyle = Standalone
    }
}
