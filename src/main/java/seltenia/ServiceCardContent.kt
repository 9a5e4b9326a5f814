package seltenia

import formatting.MessageFormatter
import model.ServiceContent

/**
 * An expanded service, vendor or provider card: its details.
 */
data class ServiceCardContent(val details: ServiceContent) : MessageFormatter
