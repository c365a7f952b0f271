package com.app.hero.model

/** What the room menu's "target" command hands on to the screen that handles it. */
class ActionTarget
