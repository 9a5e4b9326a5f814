package collection

typealias ListUtils = lists.ListUtils
