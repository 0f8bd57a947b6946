/*
 * Kodein type token through which the service object screen injects its IconBuilder.
 */
package at.torvaria.infra.viewcontroller.serviceobject

import at.torvaria.infra.service.util.icon.IconBuilder

import com.github.salomonbrys.kodein.TypeReference

internal class IconBuilderTypeReference : TypeReference<IconBuilder>()
