package dispatch

typealias UpdatedConsentFunc = app.consent2.DeferredFactory
