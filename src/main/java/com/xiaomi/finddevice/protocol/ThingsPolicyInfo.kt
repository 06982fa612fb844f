package com.xiaomi.finddevice.protocol

/**
 * What the server allows for one accessory model (/product-policy): whether it can be bound, the
 * pictures shown while binding and finding it, whether it has a detail page, and whether the
 * "other" tip is shown.
 */
data class ThingsPolicyInfo(
    val supportBind: Boolean,
    val thingsBindPictures: ThingsBindPictures?,
    val supportIntoDetailPage: Boolean,
    val supportOtherTip: Boolean
)
