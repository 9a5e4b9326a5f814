/*
 * Each field is a separate factory, and every call except json builds a new object. json returns
 * the value JsonParser.json holds, so any reuse depends on the caller keeping what it got.
 */
package app.setup

import core.IdGenerator
import core.ServicesMapper
import dispatch.SettingsCache
import json.JsonParser
import status.ConsentPolicy

// The SdkComponents dependencies that need nothing else to be built.
object Factories {
    @JvmField val defaults: () -> Any? = { ConsentPolicy() }
    @JvmField val json: () -> Any? = { JsonParser.json }
    @JvmField val parserFactory: () -> Any? = { JsonParser() }
    @JvmField val serializer: () -> Any? = { ServicesMapper(IdGenerator()) }
    @JvmField val clockFactory: () -> Any? = { IdGenerator() }
    @JvmField val eventWeights: () -> Any? = { SettingsCache() }
}
