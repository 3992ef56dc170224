/*
 * Shows the network error layout and lets the user leave through the back icon, which finishes the
 * hosting activity.
 */
package com.example.jing_pic.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.example.jing_pic.R

class ErrorFragment : Fragment() {
    lateinit var contentView: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView =
            inflater.inflate(R.layout.internet_error_fragment, container, false)
        contentView.findViewById<ImageView>(R.id.top_back).setOnClickListener {
            // Does nothing if the fragment is no longer attached to an activity when the icon is
            // tapped.
            activity?.finish()
        }
        Log.i("ErrorFragment", "onCreateView: ErrorFragment 创建")
        return contentView
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
