package app.chat.message

/**
 * Implementers must keep their own strong reference, because SendMsgMenuFragment holds only a weak
 * one.
 */
interface SendMsgListener {
    // type：1 照片，2 拍照，3 礼物，4 文件
    fun onSendTypeSelected(type: Int)
}
