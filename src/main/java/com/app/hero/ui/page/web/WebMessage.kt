package com.app.hero.ui.page.web

/** A page the room asks to open in the web view. */
class WebMessage(val url: String?)
