/*
 * Unchecked exception for failures sending queries to Atlas; each constructor passes its message
 * and cause to RuntimeException.
 */
package com.pelvalia.atlastracking.api.exception

/**
 * Atlasにqueryを送信する際のException
 */
class AtlasApiException : RuntimeException {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(exception: java.lang.Exception) : super(exception)
    constructor(message: String, exception: java.lang.Exception) : super(message, exception)
}
