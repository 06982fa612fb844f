package app.bluetooth.util

import java.nio.ByteBuffer
import kotlin.math.pow

/**
 * Byte conversion helpers for Bluetooth payloads; every function here is stateless, and only
 * EMPTY_BYTES is shared across callers.
 */
object ByteUtil {
    @JvmField
    val EMPTY_BYTES = ByteArray(0)
    private const val UNSIGNED_BYTE_MAX = 255
    private const val UNSIGNED_BYTE_MIN = 0

    @JvmStatic
    fun decimalToByte(valueString: String): ByteArray {
        // The decimal digits are read as binary digits, so "101" becomes 5 and "11" becomes 3; a
        // digit above 1 still adds digit*2^n, and zero or a negative number gives a single 0 byte.
        val number = valueString.toInt()
        var calculateNum = number
        var result = 0
        var n = 0
        while (calculateNum > 0) {
            result = (result + calculateNum % 10 * 2.0.pow(n)).toInt()
            calculateNum /= 10
            n++
        }
        return byteArrayOf(result.toByte())
    }

    /**
     * 从字节数组的指定偏移处读取 4 个字节并转换为整数。
     *
     * @param bytes           要转换的字节数组
     * @param unsigned        如果为true，按小端序读取；如果为false，按大端序读取。
     * @param bigVertexOffset 整数偏移量，表示从字节数组的哪个位置开始转换。
     * @return 转换后的整数。
     * @throws IllegalArgumentException 如果从偏移量开始不足 4 个字节
     */
    @JvmStatic
    @JvmOverloads
    fun bytesToInt(
        bytes: ByteArray, unsigned: Boolean, bigVertexOffset: Int = 0
    ): Int {
        // Needs 4 bytes starting at the offset; with offset 2 a 6-byte array passes and a 5-byte
        // array throws.
        if (bytes.size < bigVertexOffset + 4) {
            throw IllegalArgumentException("bytes length too short")
        }
        val lowBits: Int
        val highByte: Int
        // Despite its name, the flag picks the byte order: true reads little-endian and false
        // reads big-endian. The result is a signed Int in both cases.
        if (unsigned) {
            lowBits = (bytes[bigVertexOffset].toInt() and 255) or
                    ((bytes[bigVertexOffset + 1].toInt() and 255) shl 8) or
                    ((bytes[bigVertexOffset + 2].toInt() and 255) shl 16)
            highByte = bytes[bigVertexOffset + 3].toInt() and 255
        } else {
            lowBits = (bytes[bigVertexOffset + 3].toInt() and 255) or
                    ((bytes[bigVertexOffset + 2].toInt() and 255) shl 8) or
                    ((bytes[bigVertexOffset + 1].toInt() and 255) shl 16)
            highByte = bytes[bigVertexOffset].toInt() and 255
        }
        // The top byte is shifted separately so that 0xFF in it gives a negative Int, e.g. FF 00
        // 00 00 big-endian gives -16777216.
        return (highByte shl 24) or lowBits
    }

    @JvmStatic
    fun byteToUnsignedInt(byte: Byte): Int {
        return byte.toInt() and 0xff
    }

    @JvmStatic
    fun parseHexBytes(text: String): ByteArray {
        val hexLength = text.length
        // An odd length rounds up; the last single character becomes its own byte, so "ABC" gives
        // AB 0C.
        val result = ByteArray((hexLength + 1) / 2)
        run {
            var i = 0
            while (i < hexLength) {
                // Each slice is at most two characters; the cast keeps only the low 8 bits of the
                // parsed value, and a non-hex character throws NumberFormatException.
                result[i / 2] = text.substring(
                    i, i + 2.coerceAtMost(hexLength - i)
                ).toInt(16).toByte()
                i += 2
            }
        }
        return result
    }

    @JvmStatic
    fun bytesToHexString(bytes: ByteArray?): String {
        val stringBuilder = StringBuilder()
        // A null or empty array yields "", not "null".
        if (!isNullOrEmpty(bytes)) {
            for (byte in bytes!!) {
                stringBuilder.append(
                    String.format("%02X", byte)
                )
            }
        }
        return stringBuilder.toString()
    }

    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    @JvmStatic
    fun bytesToHex(bytes: ByteArray?): String? {
        return bytes?.let { bytesToHex(it, 0, it.size) }
    }

    @JvmStatic
    fun bytesToHex(array: ByteArray, offset: Int, count: Int): String {
        // The caller must keep offset+count inside the array, otherwise indexing throws; a count
        // of 0 returns "".
        val hexChars = CharArray(count * 2)
        var i = 0
        var j = offset
        val end = offset + count
        while (j < end) {
            val byte = array[j]
            // The mask after the shift removes sign-extended bits, so a negative byte such as 0x9C
            // still maps to '9' and 'C'.
            hexChars[i++] = HEX_DIGITS[byte.toInt() shr 4 and 0xf]
            hexChars[i++] =
                HEX_DIGITS[byte.toInt() and 0xf]
            j++
        }
        return String(hexChars)
    }

    @JvmStatic
    fun byteToBinaryString(value: Byte): String {
        val binaryString = StringBuilder()
        // Bits are written most significant first, so 5 gives "00000101".
        for (i in 7 downTo 0) {
            val bit = (value.toInt() shr i) and 0x1
            binaryString.append(if (bit == 0) '0' else '1')
        }
        return binaryString.toString()
    }

    fun bytesToBinaryString(value: ByteArray?): String {
        if (value == null || value.isEmpty()) return ""
        val binaryString = StringBuilder()
        for (byte in value) {
            for (i in 7 downTo 0) {
                val bit = (byte.toInt() shr i) and 0x1
                binaryString.append(if (bit == 0) '0' else '1')
            }
        }
        return binaryString.toString()
    }

    /**
     * 前缀是否相同
     *
     * @param leftBytes   左边的字节
     * @param rightBytes  右边的字节
     * @param prefixCount 前缀数量
     * @return 前缀是否相同
     */
    @JvmStatic
    @JvmOverloads
    fun prefixEquals(
        leftBytes: ByteArray?, rightBytes: ByteArray?,
        prefixCount: Int = minOf(leftBytes!!.size, rightBytes!!.size),
    ): Boolean {
        // This is reference equality, so two null arrays count as equal. The default prefixCount
        // dereferences both arrays with !!, so a call without prefixCount and with a null array
        // throws before this check.
        if (leftBytes == rightBytes) {
            return true
        }
        if (leftBytes == null || rightBytes == null) {
            return false
        }
        // A prefix longer than either array counts as unequal rather than throwing.
        if (leftBytes.size < prefixCount || rightBytes.size < prefixCount) {
            return false
        }
        for (i in 0 until prefixCount) {
            if (leftBytes[i] != rightBytes[i]) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun isNullOrEmpty(array: ByteArray?): Boolean {
        return array == null || array.isEmpty()
    }

    /**
     * 将十六进制字符串转换为字节数组。
     *
     * @param hexString 十六进制字符串
     * @return 字节数组
     */
    @JvmStatic
    fun hexStringToBytes(hexString: String): ByteArray {
        // The string must have an even length; with an odd length the last pair reads past the end
        // and throws StringIndexOutOfBoundsException.
        val byteArray = ByteArray(hexString.length / 2)
        for (i in hexString.indices step 2) {
            val index = i / 2
            val high = hexCharToInt(hexString[i]) shl 4
            val low = hexCharToInt(hexString[i + 1])
            byteArray[index] = (high or low).toByte()
        }
        return byteArray
    }

    /**
     * 将单个十六进制字符转换为整数值。
     *
     * @param c 十六进制字符
     * @return 整数值
     */
    fun hexCharToInt(c: Char): Int {
        return when (c) {
            in '0'..'9' -> c - '0'
            in 'A'..'F' -> c - 'A' + 10
            in 'a'..'f' -> c - 'a' + 10
            else -> throw RuntimeException("Invalid hex char '$c'")
        }
    }

    /**
     * 将整数转换为十六进制字面量
     *
     * @param value 要转换的整数
     * @return 十六进制字面量
     */
    fun toHexLiteral(value: Int?): String {
        // The value is padded to at least four lowercase hex digits, e.g. 26 gives "0x001a"; a
        // negative value prints as eight digits.
        return if (value != null) {
            "0x" + String.format("%04x", value)
        } else {
            "null"
        }
    }

    /**
     * 将整数转换为指定长度的字节数组
     * @param integer 要转换的整数
     * @param littleEndian 是否使用小端序
     * @param length 字节数组的长度，默认为 4
     * @return 转换后的字节数组
     */
    @JvmStatic
    @JvmOverloads
    fun intToBytes(integer: Int, littleEndian: Boolean, length: Int = 4): ByteArray {
        // Only the low `length` bytes are kept, so the higher bytes are dropped silently. With a
        // length above 4, arithmetic shifting fills the extra bytes with the sign, 0xFF for a
        // negative value.
        val byteArray = ByteArray(length)
        var value = integer
        if (littleEndian) {
            for (i in 0 until length) {
                byteArray[i] = (value and 0xFF).toByte()
                value = value shr 8
            }
        } else {
            for (i in length - 1 downTo 0) {
                byteArray[i] = (value and 0xFF).toByte()
                value = value shr 8
            }
        }
        return byteArray
    }

    /**
     * Returns the byte array representation of a short integer.
     *
     * @param value the short integer value to be converted to bytes
     *
     * @return the byte array representation of the short integer value
     */
    @JvmStatic
    fun shortToBytes(value: Short): ByteArray {
        val bytes = ByteArray(2)
        // The output is always little-endian: 0x1234 gives 34 12.
        bytes[0] = value.toByte()
        bytes[1] = (value.toInt() shr 8).toByte()
        return bytes
    }

    /**
     * Converts a short integer into an unsigned integer.
     *
     * @param value the short integer to be converted
     *
     * @return the converted unsigned integer
     */
    @JvmStatic
    fun shortToUnsignedInt(value: Short): Int {
        return value.toInt() and 0xFFFF
    }

    /**
     * Converts a little endian integer to an integer value.
     *
     * @param bytes a byte array containing the little endian integer value
     *
     * @return the converted integer value, or 0 if the array does not hold exactly 4 bytes
     */
    fun littleEndianToInt(bytes: ByteArray): Int {
        if (bytes.size != 4) {
            return 0
        }
        // The mask keeps only the bits up to this byte, which removes sign extension; the masks do
        // not overlap, so the sum acts as a bitwise OR. For example 01 00 00 80 gives 0x80000001.
        return bytes.foldIndexed(0) { index, acc, byte ->
            acc + ((byte.toInt() shl (index * 8)) and ((1L shl ((index + 1) * 8)) - 1L).toInt())
        }
    }

    /**
     * Converts a byte array to a short value with the specified byte order.
     *
     * @param bytes the byte array to be converted
     * @param littleEndian true if the byte array is in little-endian byte order, false otherwise
     *
     * @return the short value represented by the byte array
     */
    @JvmStatic
    fun readShort(bytes: ByteArray, littleEndian: Boolean): Short {
        // byte1 is always the low byte and byte2 the high byte; the array must hold at least 2
        // bytes.
        val byte1 = if (littleEndian) bytes[0] else bytes[1]
        val byte2 = if (littleEndian) bytes[1] else bytes[0]
        return (((byte2.toInt() and 0xFF) shl 8) or (byte1.toInt() and 0xFF)).toShort()
    }

    /**
     * Reads a big-endian short value from the given byte array starting from the specified index.
     *
     * @param bytes the byte array to read from
     * @param index the starting index in the byte array
     *
     * @return the short value read from the byte array
     */
    fun readBigEndianShort(bytes: ByteArray, index: Int): Short {
        // No mask is needed on the high byte because the final toShort drops any sign-extended
        // bits above bit 15.
        return ((bytes[index].toInt() shl 8) or (bytes[index + 1].toInt() and 0xFF)).toShort()
    }

    /**
     * Reads an unsigned 32-bit integer from a byte buffer.
     *
     * @param byteBuffer the buffer to read from
     *
     * @return the unsigned value as a Long
     */
    fun readUnsignedInt(byteBuffer: ByteBuffer): Long {
        // The check is against capacity, not limit; when the limit is smaller than the capacity,
        // getInt can still throw BufferUnderflowException. The read uses the buffer's own byte
        // order and advances its position by 4.
        checkRemaining(byteBuffer, 4)
        return byteBuffer.getInt().toLong() and 0xFFFFFFFFL
    }

    /**
     * Checks the contents of two byte arrays for equality.
     *
     * @param a the first byte array
     * @param b the second byte array
     *
     * @return true if the contents are equal or both byte arrays are null, false otherwise
     */
    fun contentEquals(a: ByteArray?, b: ByteArray?): Boolean {
        if (a == null && b == null) {
            return true
        }
        if (a == null || b == null) {
            return false
        }
        if (a.size != b.size) {
            return false
        }
        for (i in a.indices) {
            if (a[i] != b[i]) {
                return false
            }
        }
        return true
    }

    /**
     * 将整数转换为小端序的字节数组。
     *
     * @return 小端序的字节数组
     */
    fun Int.intToLittleEndianBytes(): ByteArray {
        val bytes = ByteArray(4)
        for (i in 0 until 4) {
            bytes[i] = (this ushr (i * Byte.SIZE_BITS)).toByte()
        }
        return bytes
    }

    /**
     * 将长整型转换为小端序的字节数组。
     *
     * @return 小端序的字节数组
     */
    fun Long.longToLittleEndianBytes(): ByteArray {
        val bytes = ByteArray(8)
        for (i in 0 until 8) {
            bytes[i] = (this ushr (i * Byte.SIZE_BITS)).toByte()
        }
        return bytes
    }

    /**
     * 从源数组的 fromIndex 处开始复制 toIndex 个字节，并返回一个新的字节数组。
     *
     * @param bytes 源数组
     * @param fromIndex 起始索引（包含）
     * @param toIndex 要复制的字节数，默认复制到数组末尾
     * @return 复制得到的字节数组
     */
    @JvmStatic
    @JvmOverloads
    fun copyOfRange(bytes: ByteArray, fromIndex: Int, toIndex: Int = bytes.size - fromIndex): ByteArray {
        // Despite its name, toIndex is a length: copyOfRange(b, 2, 3) copies b[2..4].
        val destination = ByteArray(toIndex)
        System.arraycopy(bytes, fromIndex, destination, 0, toIndex)
        return destination
    }

    /**
     * 安全地从源字节数组中复制指定范围的元素到新的字节数组中。
     *
     * @param source 源字节数组
     * @param fromIndex 起始索引（包含）
     * @param toIndex 结束索引（包含）
     * @return 新的字节数组，如果索引无效或 source 为 null，则返回 null
     */
    @JvmStatic
    fun safeCopyRange(source: ByteArray?, fromIndex: Int, toIndex: Int): ByteArray? {

        if (source == null) {
            // 如果 source 为 null，返回 null
            return null
        }

        // Both indices are inclusive and must lie inside the array, so an empty source always
        // gives null.
        if (fromIndex < 0 || fromIndex >= source.size ||
            toIndex < 0 || toIndex >= source.size
        ) {
            // 如果索引超出范围，返回 null
            return null
        }

        if (fromIndex > toIndex) {
            // 如果 fromIndex 大于 toIndex，返回 null
            return null
        }

        val size = toIndex - fromIndex + 1
        val result = ByteArray(size)

        // 使用循环复制元素
        for (i in fromIndex..toIndex) {
            result[i - fromIndex] = source[i]
        }

        return result
    }

    /**
     * 返回给定的字节数组，如果它为 null 则返回空数组。
     *
     * @return 如果数组不为 null，则返回该数组；否则返回一个空数组。
     */
    fun ByteArray?.nullToEmpty(): ByteArray {
        return this ?: EMPTY_BYTES
    }

    /**
     * 检查字节数组中的所有字节是否都是最大无符号字节值（0xFF）。
     *
     * @return 如果所有字节都是0xFF，则返回true；否则返回false。
     */
    fun ByteArray?.isAllOnes(): Boolean {
        // A null or empty array has no bytes to fail the check, so it counts as all ones (and, in
        // isAllZeros below, as all zeros).
        for (i in 0 until (this?.size ?: 0)) {
            if (this?.let { byteToUnsignedInt(it[i]) } != UNSIGNED_BYTE_MAX) {
                return false
            }
        }
        return true
    }

    /**
     * 判断字节数组是否全为零。
     *
     * @return 如果字节数组全为零，则返回 true；否则返回 false。
     */
    fun ByteArray?.isAllZeros(): Boolean {
        for (i in 0 until (this?.size ?: 0)) {
            if (this?.let { byteToUnsignedInt(it[i]) } != UNSIGNED_BYTE_MIN) {
                return false
            }
        }
        return true
    }

    fun concat(bt1: ByteArray, bt2: ByteArray): ByteArray {
        val result = ByteArray(bt1.size + bt2.size)
        System.arraycopy(bt1, 0, result, 0, bt1.size)
        System.arraycopy(bt2, 0, result, bt1.size, bt2.size)
        return result
    }

    /**
     * 检查从当前位置起读取指定字节数是否会超出byteBuffer的容量。
     *
     * @param byteBuffer 要检查的字节缓冲区
     * @param bytesCount 需要检查的字节数
     * @throws IllegalArgumentException 如果当前位置加上字节数超出容量
     */
    private fun checkRemaining(byteBuffer: ByteBuffer, bytesCount: Int) {
        // This compares against capacity, not limit.
        if (byteBuffer.position() + bytesCount > byteBuffer.capacity()) {
            throw IllegalArgumentException(
                "position = ${byteBuffer.position()} + ,bytesCount = $bytesCount" + " + , cap = ${byteBuffer.capacity()}"
            )
        }
    }

    /**
     * 将给定的字节数组分割为指定大小的块。
     *
     * @param array 要分割的字节数组
     * @param chunkSize 每个块的大小
     * @return 分割后的字节块列表
     */
    fun splitIntoChunks(array: ByteArray, chunkSize: Int): List<ByteArray> {
        val chunks = mutableListOf<ByteArray>()
        var index = 0
        // chunkSize must be positive; zero would loop forever. The last chunk can be shorter, e.g.
        // 5 bytes split by 2 gives sizes 2, 2, 1.
        while (index < array.size) {
            val end = minOf(index + chunkSize, array.size)
            val chunk = array.copyOfRange(index, end)
            chunks.add(chunk)
            index += chunkSize
        }
        return chunks
    }

    fun trimTrailingByte(bytes: ByteArray, byte: Byte): ByteArray {
        if (isNullOrEmpty(bytes)) {
            return bytes
        }
        // If every byte equals the one being trimmed, the result is the shared EMPTY_BYTES.
        val index = bytes.indexOfLast { it != byte }
        return if (index < 0) {
            EMPTY_BYTES
        } else {
            bytes.copyOfRange(0, index + 1)
        }
    }

    @JvmStatic
    fun trimTrailingZeros(bytes: ByteArray): ByteArray {
        val index = bytes.indexOfLast { it != 0.toByte() }
        return if (index < 0) {
            ByteArray(0)
        } else {
            bytes.copyOfRange(0, index + 1)
        }
    }

    fun trimLeadingByte(bytes: ByteArray, byte: Byte): ByteArray {
        if (isNullOrEmpty(bytes)) {
            return bytes
        }
        val index = bytes.indexOfFirst { it != byte }
        return if (index < 0) {
            EMPTY_BYTES
        } else {
            bytes.copyOfRange(index, bytes.size)
        }
    }

    fun padLeft(data: ByteArray?, size: Int, prefix: Byte): ByteArray? {
        // Data already at least `size` long is returned as the same array, not copied; a null
        // input with a positive size becomes `size` copies of prefix.
        if ((data?.size ?: 0) < size) {
            val padded = ByteArray(size)
            var i = size - 1
            var j = (data?.size ?: 0) - 1
            while (i >= 0) {
                if (j >= 0) {
                    // The copy fills from the right end, so the original bytes stay right-aligned:
                    // [1, 2] padded to 4 with 0 gives [0, 0, 1, 2].
                    padded[i] = data!![j]
                } else {
                    padded[i] = prefix
                }
                i--
                j--
            }
            return padded
        }
        return data
    }
    fun copyInto(
        destination: ByteArray?,
        source: ByteArray?,
        destinationOffset: Int,
        sourceOffset: Int,
    ) {
        // The copy stops silently at whichever array ends first; a negative sourceOffset is not
        // checked and throws on the first read.
        if (destination == null || source == null || destinationOffset < 0) return
        var d = destinationOffset
        var s = sourceOffset
        while (s < source.size && d < destination.size) {
            destination[d] = source[s]
            d++
            s++
        }
    }
}
