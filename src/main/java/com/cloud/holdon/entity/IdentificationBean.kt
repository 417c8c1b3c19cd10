package com.cloud.holdon.entity

/**
 * code is the address of the pay-QR image.
 */
data class IdentificationBean(var code: String)
