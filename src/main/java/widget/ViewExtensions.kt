package widget

import android.view.LayoutInflater
import android.view.View

/** The inflater of this view's context, for item bindings. */
val View.inflater: LayoutInflater
    get() = LayoutInflater.from(context)
