/*
 * Mutable data class holding a bank code, amount and bank name, all as strings.
 */
package com.cloud.holdon.entity

data class PayCodeModel(var bankCode: String, var amount: String, var bankName: String)
