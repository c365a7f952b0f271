/*
 * Holds one room manager's profile and decoration, parsed by Gson from short keys and exposed
 * through the UserInfo and DecorItem interfaces. Equality, hashing and the text form use only the
 * five serialized fields.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.DecorItem
import com.app.hero.model.UserInfo
import com.google.gson.annotations.SerializedName

class LiveManagerInfo : UserInfo, DecorItem {
    /**
     * Gson fills these fields by reflection from keys a2 to a6; the private setters stop other
     * code from assigning them.
     */
    @SerializedName("a2")
    override var userId: String? = null
        private set

    @SerializedName("a3")
    override var userName: String? = null
        private set

    @SerializedName("a4")
    override var userAvatar: String? = null
        private set

    @SerializedName("a5")
    override var decor: String? = null
        private set
    /**
     * Returns decor unchanged.
     */
    override val displayDecor: String?
        get() = decor

    @SerializedName("a6")
    override var decorType: Int? = null
        private set

    /** The manager's identity and admin level in the room, as the room detail passes them on. */
    var userIdentity: Int = 0
        private set

    var adminLevel: Int? = null
        private set

    /**
     * userIdentity and adminLevel are ignored, so two managers that differ only in those fields
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveManagerInfo) return false
        if (userId != other.userId) return false
        if (userName != other.userName) return false
        if (userAvatar != other.userAvatar) return false
        if (decor != other.decor) return false
        if (decorType != other.decorType) return false
        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0 through Kotlin's nullable hashCode, so an all-null instance hashes
        // to 0.
        var result = userId.hashCode()
        result = 31 * result + userName.hashCode()
        result = 31 * result + userAvatar.hashCode()
        result = 31 * result + decor.hashCode()
        result = 31 * result + decorType.hashCode()
        return result
    }


    override fun toString(): String {
        // Identity and admin level are left out of this text.
        return "LiveManager(userId=$userId, userName=$userName, userAvatar=$userAvatar, decor=$decor, decorType=$decorType)"
    }


}
