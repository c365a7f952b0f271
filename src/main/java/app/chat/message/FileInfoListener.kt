/*
 * Callbacks from FileInfoFragment for a download tap, whose true result disables the button, and
 * for the panel closing.
 */
package app.chat.message

import model.ChatMessage

interface FileInfoListener {
    fun onDownloadClick(fileInfoFragment: FileInfoFragment?, chatMessage: ChatMessage?): Boolean

    fun onFragmentClosed(fileInfoFragment: FileInfoFragment?)
}
