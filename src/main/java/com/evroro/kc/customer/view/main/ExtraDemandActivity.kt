/*
 * Lets the user pick any of four extra demands and reports the choice back through RxBus. The four
 * boolean flags are read from the launching intent and shown in matching check boxes. Each tap on
 * an option row flips its box and flag, then calls buildString to refresh the shared index list,
 * label map and joined label string. Submit posts an ExtraDemandEvent with the flags, string and
 * list, then closes the screen.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.rockerhieu.emojicon.EmojiconTextView
import com.evroro.kc.customer.R
import com.evroro.kc.customer.event.ExtraDemandEvent
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutExtra_key_A
import com.evroro.kc.customer.util.aboutExtra_key_B
import com.evroro.kc.customer.util.aboutExtra_key_C
import com.evroro.kc.customer.util.aboutExtra_key_D
import com.evroro.kc.customer.view.BaseActivity

class ExtraDemandActivity : BaseActivity() {

    private var extraA: Boolean = false
    private var extraB: Boolean = false
    private var extraC: Boolean = false
    private var extraD: Boolean = false
    private var extraStr = ""
    /**
     * Holds a label for each checked flag only, keyed by the same keys as the intent extras. An
     * entry is removed when its flag is cleared, so lookups on that key return null.
     */
    private val extraMap: HashMap<String, String> = HashMap()
    /**
     * Must be assigned before the first buildString call, because buildString clears it at once.
     */
    private lateinit var extrasList: ArrayList<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_demand)
        findViewById<EmojiconTextView>(R.id.action_title).text = resources.getString(R.string.a501_tjewxq)

        // Must run before the buildString call below, or reading the uninitialized lateinit list
        // throws.
        extrasList = arrayListOf()

        extraA = intent.getBooleanExtra(aboutExtra_key_A, false)
        extraB = intent.getBooleanExtra(aboutExtra_key_B, false)
        extraC = intent.getBooleanExtra(aboutExtra_key_C, false)
        extraD = intent.getBooleanExtra(aboutExtra_key_D, false)
        findViewById<CheckBox>(R.id.zero_check).isChecked = extraA
        findViewById<CheckBox>(R.id.one_check).isChecked = extraB
        findViewById<CheckBox>(R.id.two_check).isChecked = extraC
        findViewById<CheckBox>(R.id.three_check).isChecked = extraD
        // The return value is ignored. The call fills extraStr and extrasList, so a submit with no
        // taps still sends the preset state.
        buildString(extraA, extraB, extraC, extraD)

        findViewById<RelativeLayout>(R.id.waitLayout).setOnClickListener { click(it) }
        findViewById<RelativeLayout>(R.id.anythingLayout).setOnClickListener { click(it) }
        findViewById<RelativeLayout>(R.id.helpLayout).setOnClickListener { click(it) }
        findViewById<RelativeLayout>(R.id.extraLayout).setOnClickListener { click(it) }
        findViewById<TextView>(R.id.submit).setOnClickListener { click(it) }
    }

    /**
     * Rebuilds both outputs from scratch on every call, so stale entries never linger. Labels are
     * joined in the fixed order A, B, C, D, with commas only between labels. Example: with only B
     * and D checked, the list is [1, 4] and the string is the smdl label, a comma, then the ewbl
     * label.
     */
    private fun buildString(aChecked: Boolean, bChecked: Boolean, cChecked: Boolean, dChecked: Boolean):String {
        extrasList.clear()
        if (aChecked) extrasList.add(0)
        if (bChecked) extrasList.add(1)
        if (cChecked) extrasList.add(2)
        if (dChecked) extrasList.add(4)
        if (aChecked){
            extraMap.put(aboutExtra_key_A, resources.getString(R.string.yydd))
        }else{
            extraMap.remove(aboutExtra_key_A)
        }
        if (bChecked){
            extraMap.put(aboutExtra_key_B, resources.getString(R.string.smdl))
        }else{
            extraMap.remove(aboutExtra_key_B)
        }
        if (cChecked){
            extraMap.put(aboutExtra_key_C, resources.getString(R.string.xzxh))
        }else{
            extraMap.remove(aboutExtra_key_C)
        }
        if (dChecked){
            extraMap.put(aboutExtra_key_D, resources.getString(R.string.ewbl))
        }else{
            extraMap.remove(aboutExtra_key_D)
        }
        val builder = StringBuilder("")
        extraMap[aboutExtra_key_A]?.let {
            builder.append(it)
        }
        extraMap[aboutExtra_key_B]?.let {
            // A non-blank builder means an earlier label is already present, so a comma separator
            // is needed.
            if (builder.isNotBlank()){
                builder.append(",$it")
            }else{
                builder.append(it)
            }
        }
        extraMap[aboutExtra_key_C]?.let {
            if (builder.isNotBlank()){
                builder.append(",$it")
            }else{
                builder.append(it)
            }
        }
        extraMap[aboutExtra_key_D]?.let {
            if (builder.isNotBlank()){
                builder.append(",$it")
            }else{
                builder.append(it)
            }
        }
        // Cached in extraStr so submit can send it without rebuilding.
        extraStr = builder.toString()
        return extraStr
    }

    /**
     * Each row layout toggles its own check box, so a tap anywhere on the row changes the choice.
     * The new box state is copied into its flag before rebuilding, because buildString reads the
     * flags and not the boxes.
     */
    private fun click(view: View) {
        when (view.id) {
            R.id.waitLayout -> {
                findViewById<CheckBox>(R.id.zero_check).isChecked = !findViewById<CheckBox>(R.id.zero_check).isChecked
                extraA = findViewById<CheckBox>(R.id.zero_check).isChecked
                buildString(extraA,extraB,extraC,extraD)
            }
            R.id.anythingLayout -> {
                findViewById<CheckBox>(R.id.one_check).isChecked = !findViewById<CheckBox>(R.id.one_check).isChecked
                extraB = findViewById<CheckBox>(R.id.one_check).isChecked
                buildString(extraA,extraB,extraC,extraD)
            }
            R.id.helpLayout -> {
                findViewById<CheckBox>(R.id.two_check).isChecked = !findViewById<CheckBox>(R.id.two_check).isChecked
                extraC = findViewById<CheckBox>(R.id.two_check).isChecked
                buildString(extraA,extraB,extraC,extraD)
            }
            R.id.extraLayout -> {
                findViewById<CheckBox>(R.id.three_check).isChecked = !findViewById<CheckBox>(R.id.three_check).isChecked
                extraD = findViewById<CheckBox>(R.id.three_check).isChecked
                buildString(extraA,extraB,extraC,extraD)
            }
            R.id.submit -> {
                // Sends the last built values, which every toggle has already refreshed.
                RxBus.send(ExtraDemandEvent(extraA,extraB,extraC,extraD,extraStr,extrasList))
                finish()
            }
        }
    }

}
