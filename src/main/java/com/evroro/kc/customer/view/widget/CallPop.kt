/*
 * Bottom popup with two actions: tapping zdkf runs the onClick callback then closes the popup, and
 * tapping cancel only closes it. The constructor sizes it to the full display width and its
 * content's height, makes it focusable and closable by outside touches, and sets its animation.
 * show passes 0.65 to CommonUtil.setBackAlpha for the activity, then anchors the popup at the
 * bottom of its decor view.
 */
package com.evroro.kc.customer.view.widget

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.util.CommonUtil

class CallPop(val context: Context, private var onClick:()->Unit):PopupWindow() {

  init {
    val view = LayoutInflater.from(context).inflate(R.layout.report_popup,null)
    view.findViewById<TextView>(R.id.zdkf).setOnClickListener { onClick();dismiss() }
    view.findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
    contentView = view

    //获取手机（窗口）的尺寸
    val wm:WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.getDefaultDisplay()
    val point = Point()
    display.getSize(point)
    val height = point.y
    val width = point.x
    //设置弹窗的大小
    this.width = width
    this.height = WindowManager.LayoutParams.WRAP_CONTENT
    isFocusable = true
    isOutsideTouchable = true
    this.update()

    //设置弹窗的背景
    val dw = ColorDrawable()
    // A background drawable is set so outside touches and back presses can dismiss the popup on
    // older platform versions.
    this.setBackgroundDrawable(dw)

    //设置弹出、消失的动画效果
    this.animationStyle = R.style.PopupWindowAnimation
  }

  /**
   * 在底部显示
   */
  fun show(activity:Activity){
    //设置背景的透明度
    CommonUtil.setBackAlpha(activity, 0.65f)
    //获取根布局
    val root = activity.window.decorView
    //在屏幕的底部显示
    showAtLocation(root, Gravity.BOTTOM, 0, 0)
  }

}
