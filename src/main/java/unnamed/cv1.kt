package unnamed

abstract class cv1<J : wu1>(@JvmField val d: J) : gt1(), hu1, ru1 {

    // Removes this node from the job it was registered on.
    override fun dispose() {
        (d as dv1).i0(this)
    }

    /**
     * a() always yields null and isActive is always true here.
     */
    override fun a(): hv1? = null

    override val isActive: Boolean
        get() = true
}
