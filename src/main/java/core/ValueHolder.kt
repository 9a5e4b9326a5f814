package core

/** Three values handed along together; third is filled in later (the built banner UI). */
class ValueHolder(@JvmField var first: Any?, @JvmField var second: Any?, @JvmField var third: Any?)
