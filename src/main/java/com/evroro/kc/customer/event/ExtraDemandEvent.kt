package com.evroro.kc.customer.event

import java.util.ArrayList

// 接送人、带小孩、送衣物、带宠物、备注
class ExtraDemandEvent(
        val extra_a: Boolean,
        val extra_b: Boolean,
        val extra_c: Boolean,
        val extra_d: Boolean,
        val string: String,
        val list: ArrayList<Int>
)
