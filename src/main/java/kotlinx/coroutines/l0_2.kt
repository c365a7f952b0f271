package kotlinx.coroutines

typealias l0_2 = CoroutineScope
