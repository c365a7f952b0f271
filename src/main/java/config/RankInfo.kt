/*
 * Mutable holder for a rank entry's name, url, description, total, level, offset and user items,
 * read and written through plain accessors.
 */
package config

class RankInfo {

    private var name: String = ""
    private var url: String = ""
    private var description: String = ""
    private var total: Int = 0
    /**
     * Level starts at 1, while the numeric fields start at 0 and the strings start empty.
     */
    private var level: Int = 1
    private var offset: Int = 0
    private var items: ArrayList<RelationUserItem> = ArrayList()

    fun getUrl(): String {
        return url
    }

    fun getOffset(): Int {
        return offset
    }

    /**
     * This returns the live list, so caller changes alter this object; with no setter, that is the
     * only way items change.
     */
    fun getItems(): ArrayList<RelationUserItem> {
        return items
    }

    fun getDescription(): String {
        return description
    }

    fun getLevel(): Int {
        return level
    }

    fun getName(): String {
        return name
    }

    fun getTotal(): Int {
        return total
    }

    fun setUrl(url: String) {
        this.url = url
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setTotal(total: Int) {
        this.total = total
    }
}
