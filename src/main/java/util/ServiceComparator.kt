package util

// Services in the order the layers show them: by name.
object ServiceComparator : Comparator<Any?> by app.ui.ServiceComparator(1)
