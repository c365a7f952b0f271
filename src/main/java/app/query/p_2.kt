package app.query

typealias p_2 = QueryParams
