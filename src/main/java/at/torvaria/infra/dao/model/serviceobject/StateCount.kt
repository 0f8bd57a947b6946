/*
 * Groups task counts by workflow state; any state may be null.
 */
package at.torvaria.infra.dao.model.serviceobject

class StateCount(val open: TaskCount?, val inProgress: TaskCount?, val finished: TaskCount?, val closed: TaskCount?, val overdue: TaskCount?)
