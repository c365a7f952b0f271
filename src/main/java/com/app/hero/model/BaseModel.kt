package com.app.hero.model

/**
 * Base of the models that the repositories parse from a response body.
 */
open class BaseModel
