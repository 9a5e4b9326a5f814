/*
 * Core-package name for ReadyCallback, used for save decisions.
 */
package core

typealias SaveDecisionCallback = facade.ReadyCallback
