/*
 * Shows an about-us screen with a title bar whose back action closes the activity, and four rows
 * that each open a fixed web page through toWebViewActivity. In onCreate the activity registers
 * itself as the click listener for all four rows, and onClick picks the page from the clicked
 * view's id.
 */
package com.qm.course.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.qm.course.R
import com.qm.course.base.BaseActivity
import com.qm.course.helper.toWebViewActivity
import com.qm.course.widget.QmTitleBar

class AboutUsActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_about_us)
        findViewById<QmTitleBar>(R.id.aboutUsTitleBar).setTitle(getString(R.string.about_us_title))
        findViewById<QmTitleBar>(R.id.aboutUsTitleBar).setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                finish()
            }
        })
        // All four rows share this activity as their listener, so onClick tells them apart only by
        // id. A new row needs both a registration here and a branch there.
        findViewById<RelativeLayout>(R.id.aboutServiceProtocol).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.aboutPayProtocol).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.aboutPrivacyProtocol).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.aboutCopyrightInfo).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v?.id is null for a null view. Null, or any id not listed, matches no branch and nothing
        // happens.
        when(v?.id) {
            R.id.aboutServiceProtocol -> {
                toWebViewActivity(this, "https://docs.example/appweb/article/user-service-agreement")
            }
            R.id.aboutPayProtocol -> {
                toWebViewActivity(this, "https://docs.example/appweb/article/user-pay-agreement")
            }
            R.id.aboutPrivacyProtocol -> {
                toWebViewActivity(this, "https://docs.example/appweb/article/privacy-policy")
            }
            R.id.aboutCopyrightInfo -> {
                toWebViewActivity(this, "https://docs.example/appweb/article/copyright")
            }
        }
    }

}
