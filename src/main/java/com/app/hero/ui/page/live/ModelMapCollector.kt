package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import app.query.Cacheable
import okhttp3.ResponseBody
import resource.ResourceCloser

class ModelMapCollector(
    private val collector: FlowCollector<BaseModel>,
    private val repository: RemoteRepository,
    private val requestMode: RemoteRepository.RequestMode
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any value that is not a ResponseBody throws ClassCastException here.
        val response = value as ResponseBody
        val baseModel: BaseModel
        // The response is closed even when parsing throws, and the model is emitted only after
        // closing.
        try {
            baseModel = repository.parse<BaseModel>(response, requestMode, BaseModel::class.java)
            // A CachedModel is marked cached only for Cacheable responses.
            if (baseModel is CachedModel && response is Cacheable) {
                baseModel.setCached(true)
            }
        } finally {
            // The raw response is released once it has been parsed into a model.
            if (BaseModel::class.java != ResponseBody::class.java) {
                ResourceCloser.close(response)
            }
        }
        collector.emit(baseModel)
    }
}
