package app.http2

/** The HTTP/2 header and stream error code of OkHttp's HTTP/2 layer, under the names this package uses. */
typealias Header = okhttp3.internal.http2.Header

typealias ErrorCode = okhttp3.internal.http2.ErrorCode
