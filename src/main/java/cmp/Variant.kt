package cmp

typealias Variant = models.Variant
