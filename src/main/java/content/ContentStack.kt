/*
 * Declares the content stack that content page openers are given.
 */
package content

class ContentStack
