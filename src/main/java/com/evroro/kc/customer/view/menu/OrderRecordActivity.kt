/*
 * Shows the order records in four text tabs at the bottom, each backed by a RecordListFragment for
 * one status, in the order aboutRecord_PDZ, aboutRecord_ING, aboutRecord_DONE, aboutRecord_CANCEL.
 * The starting status comes from the intent extra aboutRecord_key. Selecting a tab replaces the
 * fragment in fragmentContent with a new one for that tab's status. Creating the screen also sends
 * a CloseMenuEvent on RxBus.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import com.flyco.tablayout.listener.OnTabSelectListener
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.TextTabEntity
import com.evroro.kc.customer.event.CloseMenuEvent
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutRecord_CANCEL
import com.evroro.kc.customer.util.aboutRecord_DONE
import com.evroro.kc.customer.util.aboutRecord_ING
import com.evroro.kc.customer.util.aboutRecord_PDZ
import com.evroro.kc.customer.util.aboutRecord_key
import com.evroro.kc.customer.view.BaseActivity
import kotlinx.android.synthetic.main.activity_order_record.*

class OrderRecordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_record)
        action_title.text = getString(R.string.a003_a100_ddjl)
        RxBus.send(CloseMenuEvent())

        bottomBar.setTabData(arrayListOf(TextTabEntity(getString(R.string.a100_pdz)), TextTabEntity(getString(R.string.a100_jxz)), TextTabEntity(getString(R.string.a100_ywc)), TextTabEntity(getString(R.string.a100_a101_yqx))))
        // For example, an intent without the extra gives aboutRecord_PDZ, so the first tab is
        // highlighted and its list is shown.
        val pos = intent.getIntExtra(aboutRecord_key, aboutRecord_PDZ)
        // The tab of pos is highlighted, in the order of the tabs above; an unknown value highlights
        // the first.
        bottomBar.currentTab = when (pos) { aboutRecord_ING -> 1; aboutRecord_DONE -> 2; aboutRecord_CANCEL -> 3; else -> 0 }
        // The first fragment is built from pos itself, before the tab listener is attached, so
        // setting currentTab above does not load a second fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContent, RecordListFragment.newInstance(pos)).commit()

        bottomBar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Each selection builds a fresh fragment, and replace drops the one shown before.
                when (position) {
                    0 -> supportFragmentManager.beginTransaction().replace(R.id.fragmentContent, RecordListFragment.newInstance(aboutRecord_PDZ)).commit()
                    1 -> supportFragmentManager.beginTransaction().replace(R.id.fragmentContent, RecordListFragment.newInstance(aboutRecord_ING)).commit()
                    2 -> supportFragmentManager.beginTransaction().replace(R.id.fragmentContent, RecordListFragment.newInstance(aboutRecord_DONE)).commit()
                    3 -> supportFragmentManager.beginTransaction().replace(R.id.fragmentContent, RecordListFragment.newInstance(aboutRecord_CANCEL)).commit()
                }
            }

            // Selecting the tab that is already shown does nothing, so its list is not rebuilt.
            override fun onTabReselect(position: Int) {
            }
        })
    }
}
