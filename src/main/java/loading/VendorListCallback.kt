package loading

typealias VendorListCallback = app.consent2.ConsentLambda
