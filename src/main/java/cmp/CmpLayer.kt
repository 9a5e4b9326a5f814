package cmp

typealias CmpLayer = models.CmpLayer
