/*
 * Turns a list of request parameters into a decoded document. execute builds the URL and, under a
 * static policy, reuses the body stored under that URL in the received status. Otherwise it
 * fetches the body and stores it. It then logs and decodes with the serializer that kind chooses.
 */
package usecase

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import json.JsonParser
import kotlinx.serialization.builtins.ListSerializer
import logging.Logger
import request.RequestFactory
import settingsservice.ServiceDetails
import status.ConsentPolicy
import status.ConsentStatus

/**
 * Fetches one kind of document and decodes it. The type of the last constructor argument picks
 * the document: Int the settings, Char the details of services, Short the translations.
 */
class UseCase {
    @JvmField val requestFactory: RequestFactory
    @JvmField val jsonParser: JsonParser
    @JvmField val logger: Logger
    @JvmField val received: ConsentStatus
    @JvmField val policy: ConsentPolicy
    @JvmField val kind: Int

    /**
     * UseCase(..., 5) and UseCase(..., 0) behave the same; any Int gives kind 0.
     */
    constructor(requestFactory: RequestFactory, jsonParser: JsonParser, logger: Logger, received: ConsentStatus, policy: ConsentPolicy, settings: Int) :
        this(requestFactory, jsonParser, logger, received, policy, 0, settings.toLong())

    constructor(requestFactory: RequestFactory, jsonParser: JsonParser, logger: Logger, received: ConsentStatus, policy: ConsentPolicy, services: Char) :
        this(requestFactory, jsonParser, logger, received, policy, 1, services.code.toLong())

    constructor(requestFactory: RequestFactory, jsonParser: JsonParser, logger: Logger, received: ConsentStatus, policy: ConsentPolicy, translations: Short) :
        this(requestFactory, jsonParser, logger, received, policy, 2, translations.toLong())

    private constructor(requestFactory: RequestFactory, jsonParser: JsonParser, logger: Logger, received: ConsentStatus, policy: ConsentPolicy, kind: Int, @Suppress("UNUSED_PARAMETER") unused: Long) {
        this.requestFactory = requestFactory
        this.jsonParser = jsonParser
        this.logger = logger
        this.received = received
        this.policy = policy
        this.kind = kind
    }

    fun execute(params: List<String>): Any {
        val url = requestFactory.url(params)
        // The stored body is consulted only under a static policy; otherwise every call fetches
        // again.
        val kept = if (policy.isStatic) received.documents[url] else null
        // Only null triggers a fetch, so a stored empty body is reused. Fetched bodies are stored
        // even under a non-static policy, and each one overwrites the URL's entry.
        val body = kept ?: requestFactory.fetch(params).also { received.documents[url] = it }
        // The URL is logged for reused and fetched bodies alike.
        logger.debug("Loaded $url", null)
        return when (kind) {
            0 -> jsonParser.decode(UsercentricsSettings.serializer(), body)
            1 -> jsonParser.decode(ListSerializer(ServiceDetails.serializer()), body)
            else -> jsonParser.decode(LegalBasisLocalization.serializer(), body)
        }
    }
}
