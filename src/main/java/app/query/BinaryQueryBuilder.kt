/*
 * Collects bytes, ints, strings and byte arrays in call order and serialises them into one binary
 * body through an okio sink.
 */
package app.query

import java.io.ByteArrayOutputStream
import okio.buffer
import okio.sink

class BinaryQueryBuilder : QueryLegacy {
    private val items = mutableListOf<Any>()

    override fun toBytes(): ByteArray {
        Log2.d("asQueryData: $items")
        val buffer = ByteArrayOutputStream()
        // use closes and flushes the sink before buffer.toByteArray runs below, so buffered bytes
        // reach the array.
        buffer.sink().buffer().use { sink ->
            val encoded = items.map { item ->
                when (item) {
                    is String -> item.toByteArray(Charsets.UTF_8)
                    else -> item
                }
            }
            // A byte takes one byte, an int takes four big-endian bytes, and an array takes a
            // four-byte length followed by its content, so addByte(1) then addString("ab") gives
            // 01 00 00 00 02 61 62.
            encoded.forEach { value ->
                when (value) {
                    is Byte -> sink.writeByte(value.toInt())
                    is Int -> sink.writeInt(value)
                    // 字节数组（含字符串）先写长度，再写内容
                    is ByteArray -> {
                        sink.writeInt(value.size)
                        sink.write(value)
                    }
                }
            }
        }
        return buffer.toByteArray()
    }

    override fun addBytes(data: ByteArray) {
        items.add(data)
    }

    override fun addInt(i: Int) {
        items.add(i)
    }

    override fun addByte(b: Byte) {
        items.add(b)
    }

    override fun addString(data: String) {
        items.add(data)
    }
}
