/*
 * Kodein type token through which the service object screen injects its IconManager.
 */
package at.torvaria.infra.viewcontroller.serviceobject

import at.torvaria.infra.view.util.IconManager

import com.github.salomonbrys.kodein.TypeReference

internal class IconManagerTypeReference : TypeReference<IconManager>()
