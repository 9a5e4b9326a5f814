// Stand-in for the consent SDK's class: the first layer's view, here the banner's layer view.
package m2

typealias e_2 = banner.ConsentView
