package core

typealias ConsentRegistry = consent.adapter.G_2
