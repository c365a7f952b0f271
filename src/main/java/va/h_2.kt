package va

typealias h_2 = com.bumptech.glide.load.Options
