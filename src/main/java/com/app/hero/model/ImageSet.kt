package com.app.hero.model

interface ImageSet : IdHolder {
    val images: List<String>
}
