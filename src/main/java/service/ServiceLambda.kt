/*
 * ServiceLambda is app.consent.ConsentLambda under a service-package name.
 */
package service

typealias ServiceLambda = app.consent.ConsentLambda
