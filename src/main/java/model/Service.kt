/*
 * Names seltenia.ServiceConsent as Service within the model package.
 */
package model

typealias Service = seltenia.ServiceConsent
