package json

// Gson's annotations under the names the models use.
typealias JsonField = com.google.gson.annotations.SerializedName
typealias JsonExpose = com.google.gson.annotations.Expose
typealias JsonSkip = com.google.gson.annotations.Expose
