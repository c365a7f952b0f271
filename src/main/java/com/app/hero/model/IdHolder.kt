package com.app.hero.model

interface IdHolder {
    val id: String
}
