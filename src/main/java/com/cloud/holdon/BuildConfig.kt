package com.cloud.holdon

/**
 * Stands in for the build-generated BuildConfig, which the Maven build does not make.
 */
object BuildConfig {
    const val DEBUG = false
}
