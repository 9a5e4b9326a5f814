/*
 * Names app.consent.DeferredFactory as UpdatedConsentFunc within the dispatch package.
 */
package dispatch

typealias UpdatedConsentFunc = app.consent.DeferredFactory
