/*
 * Reports a song task's outcome by id and integer type, with a message on failure.
 */
package app.jalnorix

interface SongTaskListener {
    fun onSuccess(id: String?, type: Int)
    fun onFailure(id: String?, type: Int, message: String?)
}
