package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * Kind of a message that the room server itself sends; its extra content is parsed by this kind.
 */
enum class ServerMsgType {
    @SerializedName("0")
    None,

    @SerializedName("1")
    Burst,

    @SerializedName("2")
    LuckBubble,

    @SerializedName("3")
    AI_QA
}
