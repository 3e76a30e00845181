package sk.velvilia.spkomunikator

/**
 * Exception thrown to signal that a user choose to not grant a permission.
 */
class PermissionNotGrantedException (message: String): Exception() {
    /**
     * The superclass gets no message, so this property is what getMessage() returns.
     */
    override var message: String = message
}
