package ob

typealias b_2<R> = com.bumptech.glide.request.transition.Transition<R>
