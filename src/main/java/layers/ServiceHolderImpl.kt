package layers

typealias ServiceHolderImpl = tcfservice.TcfFacade
