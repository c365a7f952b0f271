package app.paging

/**
 * A message a paged source wants shown to the user, such as why a load failed.
 */
class ToastHelper(val message: String)
