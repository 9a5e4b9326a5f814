package jvminternal

typealias Lambda = kotlin.jvm.internal.Lambda<Any?>
