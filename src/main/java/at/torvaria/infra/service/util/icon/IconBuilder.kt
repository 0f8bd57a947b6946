/*
 * Turns service objects and tasks into SVG marker strings for a map. For each object,
 * getCompositeIcons picks an icon and colour and adds a task badge, then keys the result by its
 * hash code. It renders each new hash once through SvgIconRenderService and keeps the output in
 * iconCache across calls. distinctCompositeIcons maps object ids to those hashes, and
 * getCompositeIconById reads both maps. getTasksIcons builds a separate id-to-badge table from the
 * two bundled overlay SVGs.
 */
package at.torvaria.infra.service.util.icon

import android.content.Context

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.infra.dao.model.icon.CompositeIcon
import at.torvaria.infra.dao.model.icon.OverlayIcon
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.serviceobject.TaskInfo
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.extension.isLineString
import at.torvaria.infra.extension.isPoint

import java.util.Calendar
import java.util.function.Function
import java.util.stream.Collectors

class IconBuilder(val context: Context) {

    val DEFAULT_TRACKMANAGEMENT_ICON_NAME_DE = "wegweiser"

    private val svgIconRenderService: SvgIconRenderService =
        SvgIconRenderService(context)

    // Define a cache for composite icons
    private var iconCache: MutableMap<Int, String> = mutableMapOf()
    // mapping so "serviceObjectId -> compositeHashCode"
    private var distinctCompositeIcons = mutableMapOf<Int, Int>()

    /**
     * Returns null for a null id or an unknown id. It also returns null when the object has not
     * been through getCompositeIcons yet.
     */
    fun getCompositeIconById(id:Int?):String? {
        if(id==null) return null
        val integer = distinctCompositeIcons.get(id)
        return iconCache.get(integer)
    }

    /**
     * Returns object id to hash, plus hash to SVG for the hashes seen in this call. The first map
     * is the shared instance map, so it also holds ids from earlier calls.
     */
    fun getCompositeIcons(
        icons: Collection<Icon>,
        svgIconConfig: SvgIconConfig,
        serviceObjects: Collection<ServiceObject>,
        tasks:List<ContwiseTask>,
    ): Pair<Map<Int, Int>, Map<Int, String>> {
        val compositeIconsCache: MutableMap<Int, String> = mutableMapOf()

        val markerShapes = svgIconConfig.markerShapes;
        val predefinedColors = svgIconConfig.predefinedColors;
        val shapePoi = markerShapes.get("poi")
        val shapeLineString = markerShapes.get("activity")
        // Used as the fallback when a service object's icon id has no match, matched by its German
        // name.
        val defaultIcon =
            icons.stream().filter { it.name.get("de").equals(DEFAULT_TRACKMANAGEMENT_ICON_NAME_DE) }
                .findFirst()
                .orElse(null);

        // Collectors.toMap throws on two icons with the same id.
        val indexedIcons = icons.stream().collect(Collectors.toMap(Icon::id, Function.identity()))
        val undergroundColor: List<String> = listOf(
            "#000000",
            "#696969",
            "#a52a2a",
            "#0000ff",
            "#ff00ff",
            "#00ffff"
        );
        for (serviceObject in serviceObjects) {
            // Only open or in-progress tasks aimed at this object count toward its badge.
            val soTasks = tasks.filter {
                it.targetId != null && (
                        it.targetId == serviceObject.id &&
                                (it.state==ContwiseTask.WORKFLOW_STATUS_OPEN || it.state == ContwiseTask.WORKFLOW_STATUS_inProgress))
            }
            val compositeIcon = buildCompositeIcon(
                serviceObject,
                predefinedColors,
                undergroundColor,
                indexedIcons,
                defaultIcon,
                soTasks
            )

            // Objects with neither a usable icon nor a colour get no entry in either map.
            if (compositeIcon == null) continue;
            val compositeHashCode = compositeIcon.hashCode();
            distinctCompositeIcons.put(serviceObject.id, compositeHashCode)
            // Objects whose composite icons hash equally share one rendered SVG, so rendering
            // happens once per distinct hash.
            if (!iconCache.containsKey(compositeHashCode)) {
                // Weighted brightness above half of 255 gets black glyphs, otherwise white; for
                // example, yellow #ffff00 gives about 240, so black.
                val iconColor =
                    if (SvgIconUtils.getBrightness(compositeIcon.color) > 127.5) "#000000" else "#FFFFFF"
                // Any feature that is not a point, lines included, uses the activity shape.
                val shape: SvgIconConfig.MarkerShape? =
                    if (serviceObject.feature.isPoint()) shapePoi else shapeLineString
                val svgIcon = svgIconRenderService.createSvgIcon(
                    compositeIcon,
                    iconColor,
                    shape,
                    compositeIcon.color
                )
                compositeIconsCache[compositeHashCode] = svgIcon
                iconCache[compositeHashCode] = svgIcon
            }else{
                compositeIconsCache[compositeHashCode] = iconCache[compositeHashCode]!!
            }

        }

        return Pair(distinctCompositeIcons,compositeIconsCache)
    }


    private fun buildCompositeIcon(
        serviceObject: ServiceObject,
        colors: Map<String, String>,
        undergroundColors: List<String>,
        map: Map<Int, Icon>,
        defaultIcon: Icon?,
        soTasks:List<ContwiseTask>
    ): CompositeIcon? {
        // Stays as the transport colour for features that are neither points nor line strings.
        var markerColor: String? = colors.get("transport")
        if (serviceObject.feature.isPoint()) {
            markerColor =
                if (serviceObject.color == null) colors.get("transport") else serviceObject.color
        } else if (serviceObject.feature.isLineString()) {
            // An uncoloured line takes its colour from the underground list by index of its type;
            // a type outside 0..5 gives null, which drops the object.
            markerColor =
                if (serviceObject.color == null) undergroundColors.getOrNull(serviceObject.type) else serviceObject.color
        }
        val icon = map.get(serviceObject.icon) ?: defaultIcon
        if (icon == null || markerColor == null) return null;
        val compositeIcon = CompositeIcon(icon, color = markerColor)

        if(!soTasks.isEmpty()){
            // A task without a due date never counts as overdue; one overdue task is enough for
            // the overdue badge.
            val soTaskOverDue = soTasks.filter { it.todoUntil?.before(Calendar.getInstance().time)?:false; }
            if(soTaskOverDue.isNotEmpty()){
                compositeIcon.topLeftIcon = OverlayIcon.OVERDUE_TASK;
            }else{
                compositeIcon.topLeftIcon = OverlayIcon.OPEN_TASK;
            }
        }

        return compositeIcon;
    }

    /**
     * Only the two badges are loaded, keyed by their hash codes, so task ids map to one of those
     * two keys.
     */
    fun getTasksIcons(tasks: List<ContwiseTask>): Pair<Map<Int, Int>,Map<Int,String>> {
        val taskIconIds = mutableMapOf<Int, Int>();
        val taskIcons = mutableMapOf<Int, String>();

        taskIcons.put(OverlayIcon.OPEN_TASK.hashCode(), getSvgStringFromFile(OverlayIcon.OPEN_TASK.path));
        taskIcons.put(OverlayIcon.OVERDUE_TASK.hashCode(), getSvgStringFromFile(OverlayIcon.OVERDUE_TASK.path));

        for(task in tasks){
            val isOpen = task.state == ContwiseTask.WORKFLOW_STATUS_OPEN;
            val isInProgress = task.state == ContwiseTask.WORKFLOW_STATUS_inProgress;
            val state = TaskInfo.reminderState(task);
            // The overdue check runs second, so it overrides the open badge even for tasks in
            // other states.
            val isOverDue = state!=null && state == ContwiseTask.REMINDER_STATE_OVERDUE
            var icon: OverlayIcon? = null;
            if (isOpen || isInProgress) {
                icon = OverlayIcon.OPEN_TASK;
            }
            if (isOverDue) {
                icon = OverlayIcon.OVERDUE_TASK;
            }
            if (icon != null) {
                taskIconIds.put(task.id, icon.hashCode());
            }
        }
        return Pair(taskIconIds,taskIcons);
    }

    private fun getSvgStringFromFile(iconPath:String):String{
        // Reads an asset as text; a missing path throws IOException to the caller.
        return context.assets.open(iconPath).bufferedReader().use { it.readText() }
    }
}
