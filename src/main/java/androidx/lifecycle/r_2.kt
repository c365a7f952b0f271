package androidx.lifecycle

typealias r_2 = LifecycleEventObserver
