package battery

/**
 * Battery readings of an earphone set, from the RCSP target-info "multi quantity" list: one byte
 * per part in the order left earphone, right earphone, case; the low 7 bits are the level in
 * percent and bit 7 is set while that part is charging. Each part is itself a DeviceElectric
 * holding its level and isPlugged; a part missing from the list stays null.
 */
class DeviceElectric(var level: Int = 0, var isPlugged: Boolean = false) {

    var leftEarphone: DeviceElectric? = null
    var rightEarphone: DeviceElectric? = null
    var case: DeviceElectric? = null

    fun updateMulQuantity(mulQuantity: IntArray) {
        leftEarphone = mulQuantity.getOrNull(0)?.let { toElectric(it) }
        rightEarphone = mulQuantity.getOrNull(1)?.let { toElectric(it) }
        case = mulQuantity.getOrNull(2)?.let { toElectric(it) }
    }

    private fun toElectric(value: Int): DeviceElectric = DeviceElectric(value and 0x7F, value and 0x80 != 0)

    override fun toString(): String =
        "DeviceElectric(level=$level, isPlugged=$isPlugged, leftEarphone=$leftEarphone, " +
            "rightEarphone=$rightEarphone, case=$case)"
}
