package com.app.hero.model

import json.JsonField

/**
 * Kind of a message that the room server itself sends; its extra content is parsed by this kind.
 */
enum class ServerMsgType {
    @JsonField("0")
    None,

    @JsonField("1")
    Burst,

    @JsonField("2")
    LuckBubble,

    @JsonField("3")
    AI_QA
}
