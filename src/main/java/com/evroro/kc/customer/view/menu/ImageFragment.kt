/*
 * Shows a single drawable in a fragment. newInstance stores the resource id in the arguments under
 * "icon", and onCreate reads it back. onCreateView sets the image only when an id was read;
 * otherwise it leaves the layout's own image.
 */
package com.evroro.kc.customer.view.menu

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.evroro.kc.customer.R

class ImageFragment : Fragment() {

    /**
     * -1 means no icon; it stays -1 when the fragment has no arguments.
     */
    private var iconResouce = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) iconResouce = bundle.getInt("icon")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image, container, false)
        if (iconResouce != -1) view.findViewById<ImageView>(R.id.image).setImageResource(iconResouce)
        return view
    }

    companion object {

        /**
         * Keeping the id in arguments rather than a constructor parameter lets the system restore
         * it when it recreates the fragment.
         */
        fun newInstance(icon: Int): ImageFragment {
            val fragment = ImageFragment()
            val bundle = Bundle()
            bundle.putInt("icon", icon)
            fragment.arguments = bundle
            return fragment
        }
    }
}
