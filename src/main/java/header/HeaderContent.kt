package header

typealias HeaderContent = ui.header.HeaderProps
