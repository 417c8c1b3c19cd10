/*
 * Holds a material's code, title, image, link and content strings plus an integer type;
 * Serializable permits Java object serialization.
 */
package com.cloud.holdon.entity

import java.io.Serializable

data class MineGeneralizeBean(
    var materialCode: String,
    var materialTitle: String,
    var materialImg: String,
    var materialLink: String,
    var materialContent: String,
    var materialType: Int
) : Serializable
