/*
 * Shows a fee screen that pages through a fixed set of seven icons and fills text fields from a
 * list of meter entries loaded from the network. VAdapter serves one ImageFragment per icon, and
 * the circle indicator is bound to the same pager. viewPagerPosition is shared state: the scroll
 * listener and the left and right buttons both write it, and both read carObj at that index.
 * carObj stays empty until the request succeeds, so the fields keep their initial values until
 * then. The request's subscription is held in compositeDisposable and disposed in onDestroy.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.rockerhieu.emojicon.EmojiconTextView
import com.viewpagerindicator.CirclePageIndicator
import com.viewpagerindicator.IconPagerAdapter
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetCustomerMeterAllReturnInfo
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.fen2yuan
import com.evroro.kc.customer.view.BaseActivity

import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable

class FeesActivity : BaseActivity() {

    /**
     * Index of the page whose data the fields show; it is used to index both carObj and carNames.
     */
    private var viewPagerPosition = 0

    /**
     * Seven drawable ids whose count sets the page count and the right button's upper bound; pbc
     * and xjc each appear twice, so those pairs of pages show the same image.
     */
    private val icons = arrayOf(
            R.drawable.mfr_icon,
            R.drawable.car_xmbc,
            R.drawable.car_zmbc,
            R.drawable.pbc,
            R.drawable.pbc,
            R.drawable.xjc,
            R.drawable.xjc
    )

    /**
     * Labels indexed by the same position as icons; only the one at the starting position is
     * shown, before any data arrives.
     */
    private val carNames = arrayOf(
            "蜜蜂人",
            "小面包车",
            "中面包车",
            "平板车",
            "平板车",
            "驾驶员",
            "快车"
    )


    /**
     * Entries from the request, empty until it succeeds; every read of it is guarded by a size
     * check before indexing.
     */
    var carObj: List<GetCustomerMeterAllReturnInfo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees)

        val titleName = findViewById<EmojiconTextView>(R.id.action_title)
        titleName.text = resources.getString(R.string.a300_title)

        // The progress dialog appears on subscribe and is dismissed on both the success and error
        // paths. An empty result list leaves the initial name and the other fields unset; a network
        // error is told to the user.
        ServiceManager.kcCustomerUserService
            .getCustomerMeterAll()
            .compose(ThreadCompose())
            .doOnSubscribe {
                showProgress(resources.getString(R.string.zzjz))
            }.subscribe({
                dismissProgress()
                it.handleResult({ data ->
                    carObj = data
                    if (carObj.isNotEmpty()) {
                        setText(carObj[0])
                    }
                }) { _, errMsg ->
                    Toast.makeText(this@FeesActivity, errMsg, Toast.LENGTH_SHORT).show()
                }
            }, {
                it.printStackTrace()
                dismissProgress()
                Toast.makeText(this@FeesActivity, resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
            }).addTo(compositeDisposable)

        // Pages come from icons alone, so the page count does not depend on how many entries the
        // request returns.
        findViewById<ViewPager>(R.id.viewPager).adapter = VAdapter(supportFragmentManager)
        findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(findViewById(R.id.viewPager))

        // Shows the label for page 0 until a loaded entry or a scroll replaces it.
        findViewById<TextView>(R.id.car).text = carNames[viewPagerPosition]

        // Both buttons route through click, which picks the direction from the view id.
        findViewById<RelativeLayout>(R.id.leftButton).setOnClickListener {
            click(it)
        }
        findViewById<RelativeLayout>(R.id.rightButton).setOnClickListener {
            click(it)
        }

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // Fires repeatedly while dragging, with position as the leftmost visible page, so the
            // fields follow the swipe before the page settles; a page past the list's end keeps them.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                viewPagerPosition = position
                if (viewPagerPosition < carObj.size) {
                    setText(carObj[viewPagerPosition])
                }
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    /**
     * Moves one page left or right, clamped to 0..icons.size-1; at position 6 a right click stays
     * at 6, and at 0 a left click stays at 0. The fields are updated here only when carObj holds
     * exactly one entry per icon, so the clamped index is always inside carObj.
     */
    private fun click(view: View) {
        when (view.id) {
            R.id.leftButton -> {
                viewPagerPosition = if (viewPagerPosition == 0) {
                    0
                } else {
                    viewPagerPosition - 1
                }
                findViewById<ViewPager>(R.id.viewPager).currentItem = viewPagerPosition
                if (carObj.isNotEmpty() && carObj.size == icons.size) {
                    setText(carObj[viewPagerPosition])
                }
            }
            R.id.rightButton -> {
                viewPagerPosition = if (viewPagerPosition == icons.size - 1) {
                    icons.size - 1
                } else {
                    viewPagerPosition + 1
                }
                findViewById<ViewPager>(R.id.viewPager).currentItem = viewPagerPosition
                if (carObj.isNotEmpty() && carObj.size == icons.size) {
                    setText(carObj[viewPagerPosition])
                }
            }
        }
    }

    /**
     * Inner class, so it reads the activity's icons array; the modulo keeps any position inside
     * the array, for example 9 % 7 = 2.
     */
    inner class VAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm),
        IconPagerAdapter {

        override fun getItem(position: Int): Fragment {
            return ImageFragment.newInstance(icons[position % icons.size])
        }

        override fun getIconResId(index: Int): Int {
            return icons[index % icons.size]
        }

        override fun getCount(): Int {
            return icons.size
        }
    }

    /**
     * Fills seven fields from one entry. Both fares go through fen2yuan with 元 appended, and
     * startDistance is wrapped in fixed text, so 5 gives "每5公里起步价".
     */
    fun setText(info: GetCustomerMeterAllReturnInfo) {
        findViewById<TextView>(R.id.car).text = info.name
        findViewById<TextView>(R.id.price).text = info.startFare.fen2yuan() + "元"
        findViewById<TextView>(R.id.price_r).text = info.beyondFare.fen2yuan() + "元"
        findViewById<TextView>(R.id.load).text = info.load
        findViewById<TextView>(R.id.volume).text = info.volume
        findViewById<TextView>(R.id.content).text = "每" + info.startDistance + "公里起步价"
        findViewById<TextView>(R.id.longAndWide).text = info.size
    }

    /**
     * Holds the request's subscription; disposing it in onDestroy stops its callbacks from
     * reaching this activity after it is destroyed.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
