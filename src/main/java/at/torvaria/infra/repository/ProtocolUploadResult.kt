package at.torvaria.infra.repository

import at.torvaria.infra.dao.model.protocol.Protocol

/**
 * Pairs the uploaded protocols with an optional message, which is null by default.
 */
data class ProtocolUploadResult(var protocols: List<Protocol>, var message: String? = null)
