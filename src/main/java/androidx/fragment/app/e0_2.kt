package androidx.fragment.app

typealias e0_2 = FragmentStatePagerAdapter
