/*
 * Within seltenia, AcceptReason and model's ConsentType are one and the same type.
 */
package seltenia

typealias AcceptReason = model.ConsentType
