package seltenia

import formatting.MessageFormatter
import model.ServiceContent

/**
 * An expanded category card: the details of each of its services.
 */
data class CategoryCardContent(val services: List<ServiceContent>) : MessageFormatter
