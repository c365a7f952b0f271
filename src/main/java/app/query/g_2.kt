package app.query

typealias g_2 = ApiService
