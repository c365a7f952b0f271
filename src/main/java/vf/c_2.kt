package vf

/** Gson's field-name annotation under the short name its callers use. */
typealias c_2 = com.google.gson.annotations.SerializedName
