/*
 * Mutable data class pairing one question string with its answer string.
 */
package com.cloud.holdon.entity

data class QuestionAndAnswer(var question : String, var answer : String)
