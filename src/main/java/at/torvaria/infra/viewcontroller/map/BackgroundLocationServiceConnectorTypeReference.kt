/*
 * Subclasses Kodein's TypeReference so the BackgroundLocationServiceConnector type is captured for
 * injection lookups.
 */
package at.torvaria.infra.viewcontroller.map

import at.torvaria.infra.service.location.BackgroundLocationServiceConnector
import com.github.salomonbrys.kodein.TypeReference

internal class BackgroundLocationServiceConnectorTypeReference :
    TypeReference<BackgroundLocationServiceConnector>()
