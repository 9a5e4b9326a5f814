/*
 * RemoteRepository is simply requests.ApiCall under a repository name.
 */
package repository

typealias RemoteRepository = requests.ApiCall
