/*
 * Result of opening UWB precise finding: an error code, plus the MAC payload and role when it
 * succeeds. matches compares all three fields and compares payload bytes by content, so two null
 * payloads count as equal.
 */
package uwb

import wearable.protocol.Role

class UwbOpenResponse(
    val errorCode: Int,
    val payload: ByteArray? = null,
    val role: Role? = null,
) {

    fun matches(other: UwbOpenResponse?): Boolean {
        if (other == null) {
            return false
        }

        return errorCode == other.errorCode &&
                role == other.role &&
                payload.contentEquals(other.payload)
    }

    /**
     * Whether the open UWB action is successful by response.
     */
    fun isSuccess(): Boolean {
        // openUwb builds exactly this case when it parses a precise-enable response.
        return errorCode == 0 && payload != null && role != null
    }

    /**
     * Whether retry when an error occurs.
     */
    fun isRetryable(): Boolean {
        return errorCode !in RETRYABLE_ERROR_CODES
    }

    companion object {

        private val RETRYABLE_ERROR_CODES = listOf(
            -6009,
            -9999,
            -6008,
            -6001
        )
    }

    override fun toString(): String {
        return "UwbBleOpenResponse(errorCode=$errorCode, role=$role)"
    }
}
