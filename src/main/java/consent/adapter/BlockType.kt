package consent.adapter

typealias BlockType = n1.r_2
