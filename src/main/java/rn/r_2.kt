package rn

typealias r_2<T> = retrofit2.Response<T>
