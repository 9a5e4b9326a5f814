package tcflayer

typealias TcfFirstLayerData = app.consent2.ConsentContext

typealias TcfSecondLayerData = app.consent2.ConsentConfig

typealias VendorCardData = app.consent2.VendorDetails
