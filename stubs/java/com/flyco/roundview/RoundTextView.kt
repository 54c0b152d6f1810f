// Stand-in for FlycoRoundView's RoundTextView (com.flyco.roundview): not served in the registry;
// the app uses it as a plain text view.
package com.flyco.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class RoundTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
