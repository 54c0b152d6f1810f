/*
 * Hosts a three-tab bottom bar that switches a single RankingFragment between day, week and month
 * periods. The day fragment is placed in fragmentContent at creation, so the screen has content
 * before any tab event. Each tab selection builds a new fragment for its period and replaces
 * whatever occupies the container. Reselecting the current tab does nothing.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.TextTabEntity
import com.evroro.kc.customer.util.aboutRanking_dayInt
import com.evroro.kc.customer.util.aboutRanking_monthInt
import com.evroro.kc.customer.util.aboutRanking_weekInt
import com.evroro.kc.customer.view.BaseActivity
import kotlinx.android.synthetic.main.activity_ranking.*

class RankingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)

        action_title.text = resources.getString(R.string.a003_a006_phb)

        // The tab order here must match the positions handled in onTabSelect: 0 is day, 1 is week,
        // and the rest are month.
        bottomBar.setTabData(arrayListOf<CustomTabEntity>(TextTabEntity(resources.getString(R.string.a006_rphb)), TextTabEntity(resources.getString(R.string.a006_zphb)), TextTabEntity(resources.getString(R.string.a006_yphb))))

        // Runs on every onCreate, including recreation, so a fresh day fragment replaces any
        // restored one.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContent, RankingFragment.newInstance(aboutRanking_dayInt))
                .commit()

        bottomBar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.fragmentContent, RankingFragment.newInstance(aboutRanking_dayInt))
                                .commit()
                    }
                    1 -> {
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.fragmentContent, RankingFragment.newInstance(aboutRanking_weekInt))
                                .commit()
                    }
                    else -> {
                        // Any position other than 0 or 1 lands here, so the third tab shows the
                        // month ranking.
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.fragmentContent, RankingFragment.newInstance(aboutRanking_monthInt))
                                .commit()
                    }
                }
            }
        })
    }
}
