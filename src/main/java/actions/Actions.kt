/*
 * Declares the common type of content action handlers and a composite that holds several of them.
 */
package actions

interface ActionHandler

/** Handlers in the order they are asked. */
class CompositeActionHandler(val handlers: List<ActionHandler>) : ActionHandler
