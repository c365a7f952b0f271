package com.google.gson

typealias j_2 = JsonElement
