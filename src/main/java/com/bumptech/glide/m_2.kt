package com.bumptech.glide

typealias m_2 = RequestManager
