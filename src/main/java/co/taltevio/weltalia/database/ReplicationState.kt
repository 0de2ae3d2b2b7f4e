/*
 * Bundles the inputs for one replication: local Couchbase Lite database, remote database string,
 * login response, push flag, continuity, and optional filter with parameters.
 */
package co.taltevio.weltalia.database

import co.taltevio.weltalia.models.LoginResponse

import com.couchbase.lite.Database

internal data class ReplicationState(
        val database: Database,
        val remoteDb: String,
        val loginResponse: LoginResponse,
        val isPushReplication: Boolean,
        val isContinuous: Boolean,
        val filterName: String?,
        val queryParams: Map<String, Any>?
)
