package app.core

/**
 * What this build of the app serves: which groups can log in, its version and application id.
 * When the user never chose a scope, the alumni scope is taken unless [isAlumnusScope] is set.
 */
class Environment(
    private val members: Boolean,
    private val alumni: Boolean,
    val buildVersion: String,
    val applicationId: String,
    val isAlumnusScope: Boolean,
) {
    fun hasMembers() = members

    fun hasAlumni() = alumni
}
