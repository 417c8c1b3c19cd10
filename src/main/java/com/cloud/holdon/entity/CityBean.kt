/*
 * Holds a city name with its longitude and latitude as Doubles.
 */
package com.cloud.holdon.entity

data class CityBean(var name: String,
                    var longitude: Double,
                    var latitude: Double)
