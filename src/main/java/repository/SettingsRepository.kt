/*
 * SettingsRepository is simply requests.ApiCall under a repository name.
 */
package repository

typealias SettingsRepository = requests.ApiCall
