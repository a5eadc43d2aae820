package net.selnelix.shared

/** Where the Settings "Email" row opens: a mail to [Strings.supportEmail]. */
fun Strings.supportUrl(): String = "mailto:$supportEmail"
