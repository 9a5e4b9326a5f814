package loading

typealias VendorListCallback = app.consent.ConsentLambda
