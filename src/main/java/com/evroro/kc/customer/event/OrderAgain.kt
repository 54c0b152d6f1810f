package com.evroro.kc.customer.event

// 我的行程预约再来一单
class OrderAgain(var orderType: Int = -1,
                 var mainCarId: Int = 0,
                 var startLatitude: String = "",
                 var startLongitude: String = "",
                 var endLatitude: String = "",
                 var endLongitude: String = "",
                 var startInfoPlace: String = "",
                 var startPlace: String = "",
                 var endPlace: String = "",
                 var endInfoPlace: String = "",
        // 半日租接送地址，使用以下内容，其他类型下没有
                 var centerLatitude: String = "",
                 var centerLongitude: String = "",
                 var centerPlace: String = "",
                 var centerInfoPlace: String = "")
