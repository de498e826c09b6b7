package app.relocation

import app.music.actions.ActionNode

class RequesterNode : ActionNode() {
    var list: RequesterList? = null

    override fun shouldRetain(): Boolean {
        return false
    }

    override fun onAttach() {
        val parent = this.list
        // Removing before adding puts the node at the end of the list and keeps it from being
        // listed twice after repeated attaches.
        parent?.followers?.remove(this)
        parent?.followers?.add(this)
        this.list = parent
    }

    override fun onDetach() {
        val parent = this.list
        parent?.followers?.remove(this)
    }
}
