/*
 * Pairs a task count with the ids of the counted tasks.
 */
package at.torvaria.infra.dao.model.serviceobject

class TaskCount(val count: Int, val ids: List<Int>)
