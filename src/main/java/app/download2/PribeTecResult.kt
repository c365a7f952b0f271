package app.download2

import com.app.hero.model.CachedModel

/** The reply to a room log post: only its status ("o"/"m"). */
class PribeTecResult : CachedModel()
