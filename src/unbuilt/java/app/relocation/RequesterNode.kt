/*
 * Keeps the node in its list's followers while attached: attaching removes it and then adds it at
 * the end, so it is never there twice, and detaching removes it. With no list, nothing happens.
 */
package app.relocation

import app.music.actions.ActionNode

class RequesterNode : ActionNode() {
    var list: RequesterList? = null

    override fun shouldRetain(): Boolean {
        return false
    }

    override fun onAttach() {
        val requesters = this.list
        requesters?.followers?.remove(this)
        requesters?.followers?.add(this)
        this.list = requesters
    }

    override fun onDetach() {
        val requesters = this.list
        requesters?.followers?.remove(this)
    }
}
