package vf

/** Gson's field-name annotation under the name its callers use. */
typealias JsonField = com.google.gson.annotations.SerializedName
