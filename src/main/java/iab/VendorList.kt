package iab

typealias VendorList = gvl.GlobalVendorList
