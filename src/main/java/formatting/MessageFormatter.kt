package formatting

/**
 * What a card shows when it is expanded: a service's details, a category's services, or a
 * purpose's description.
 */
interface MessageFormatter
