/*
 * Holds one nullable version name, compared by value as a data class.
 */
package com.pelvalia.atlastracking.utils

data class WebViewVersion (
    val name: String?
) {

}
