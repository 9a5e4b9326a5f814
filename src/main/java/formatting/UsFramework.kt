package formatting

/** Puts the configured US framework name in place of the ##us_framework## marker. */
fun String.formatterUSFramework(usFramework: String): String = replace("##us_framework##", usFramework)
