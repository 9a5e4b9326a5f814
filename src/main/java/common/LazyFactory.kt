package common

typealias LazyFactory = lazyinit.LazyFactory
