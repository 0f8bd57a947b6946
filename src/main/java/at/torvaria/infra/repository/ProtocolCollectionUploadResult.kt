package at.torvaria.infra.repository

import at.torvaria.infra.dao.model.protocol.ProtocolCollection

/**
 * Pairs the uploaded collections with an optional message, which is null by default.
 */
data class ProtocolCollectionUploadResult(var protocolCollections: List<ProtocolCollection>, var message: String? = null)
