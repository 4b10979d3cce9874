/*
 * Shows a web page inside a fragment: onCreateView inflates the layout, then onViewCreated finds
 * its WebView and loads a fixed start page into it.
 */
package com.wellanor.flashplayer.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.wellanor.leo.flashvideoplayer.R

class FragmentBrowser : Fragment(){
    var webview: WebView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_browser,container,false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webview = view.findViewById<WebView>(R.id.webview)
        // A plain WebViewClient keeps followed links loading in this WebView instead of handing
        // them to an outside browser app.
        webview!!.webViewClient = WebViewClient()
        webview!!.loadUrl("http://www.google.com")
    }
}
