/*
 * Fills a static about screen from string resources and the app's own version name. The right-hand
 * action is hidden because this screen has no action.
 */
package com.evroro.kc.customer.view.menu

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.view.BaseActivity

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.action_title).text = resources.getString(R.string.gy)
        // INVISIBLE, unlike GONE, keeps the view's space so the title layout does not shift.
        findViewById<TextView>(R.id.action_right).visibility = View.INVISIBLE
        try {
            // Builds the string resource, a space, then the installed versionName. If the package
            // lookup fails, the error is only logged and the view keeps its layout text.
            findViewById<TextView>(R.id.versionInfo).text = resources.getString(R.string.wzkc) + " " + packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        findViewById<TextView>(R.id.description).text = resources.getString(R.string.about_string)
        findViewById<TextView>(R.id.hotline).text = resources.getString(R.string.hotline)
    }
}
