/*
 * Another name for consent.adapter.ConsentFacade, in the sdk package.
 */
package sdk

typealias InitializationResult = consent.adapter.ConsentFacade
