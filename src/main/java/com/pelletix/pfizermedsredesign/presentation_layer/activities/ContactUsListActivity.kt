/*
 * Reads a stored JSON list of contact entries, parses it with Gson and fills a LinearLayout with
 * one bold, centred heading per entry, each followed by one tappable line per comma-separated
 * phone number. onCreate must bind the container before populating it, because populateMessages
 * writes into the lateinit field. Each number line is linkified with the platform phone pattern,
 * so a tap opens a tel: link.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Patterns
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelletix.au.PfizerMeds.R
import com.pelletix.pfizermedsredesign.data_model.CallUsMessage
import com.pelletix.pfizermedsredesign.ui.PreferenceStore

class ContactUsListActivity : BaseActivity() {

    /**
     * The TypeToken carries the full generic type List<CallUsMessage>, so Gson builds
     * CallUsMessage objects rather than untyped maps.
     */
    private fun parseCallUsMessages(message: String): ArrayList<CallUsMessage>? {
        val gson = Gson()
        return gson.fromJson(message, object : TypeToken<List<CallUsMessage>>() {}.type)
    }

    /**
     * Set by bindCallUsLayout in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callUsLayout: LinearLayout

    private fun applyTextStyle(textView: TextView) {
        // The one-argument setTextAppearance exists from API 23, but the check uses >, so API 23
        // itself still takes the older two-argument call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.ContactUsText)
        } else {
            @Suppress("DEPRECATION")
            textView.setTextAppearance(this, R.style.ContactUsText)
        }
    }

    private fun populateMessages(callUsMessages: java.util.ArrayList<CallUsMessage>) {
        for (msg in callUsMessages) {
            val callUsHeadingLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT )
            val callUsTitleTextView = TextView(this)
            // getDimension returns pixels for the current density, and toInt drops the fraction.
            val callUsHeadingPadding = resources.getDimension(R.dimen.dimen_8dp).toInt()
            callUsTitleTextView.setPadding(callUsHeadingPadding, callUsHeadingPadding, callUsHeadingPadding, callUsHeadingPadding)

            applyTextStyle(callUsTitleTextView)
            callUsTitleTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            callUsTitleTextView.layoutParams = callUsHeadingLayoutParams
            callUsTitleTextView.gravity = Gravity.CENTER_HORIZONTAL

            callUsTitleTextView.text = msg.title

            callUsLayout.addView(callUsTitleTextView)

            // For example, "1300 111 222, 02 9999 0000" gives two lines. The second keeps its
            // leading space because nothing is trimmed, and an empty value gives one empty line.
            val callUsNumbers = msg.callUsNumber.split(Regex(","))
            for (phoneNumber in callUsNumbers) {
                val callUsNumberLayoutParams = LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT )
                val callUsNumberPhoneView = TextView(this)
                val callUsNumberPadding = resources.getDimension(R.dimen.dimen_16dp).toInt()
                callUsNumberPhoneView.setPadding(callUsNumberPadding, callUsNumberPadding, callUsNumberPadding, callUsNumberPadding)
                applyTextStyle(callUsNumberPhoneView)
                callUsNumberPhoneView.layoutParams = callUsNumberLayoutParams
                callUsNumberPhoneView.gravity = Gravity.CENTER_HORIZONTAL

                setPhoneText(callUsNumberPhoneView, phoneNumber)
                callUsLayout.addView(callUsNumberPhoneView)
            }
        }
    }

    private fun bindCallUsLayout() {
        callUsLayout = findViewById<LinearLayout>(R.id.llCallUsDetails)
    }

    fun setPhoneText(phoneView: TextView, text: String)
    {
        phoneView.text = text
        // Only matches that pass sPhoneNumberMatchFilter become links. The transform filter keeps
        // only digits and plus signs, so "1300 111 222" links to tel:1300111222.
        Linkify.addLinks(phoneView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter)
        // Without LinkMovementMethod the spans are drawn as links but taps on them do nothing.
        phoneView.movementMethod = LinkMovementMethod.getInstance()
    }
    override fun getLayoutId(): Int {
        return R.layout.callus_details
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.navigation_menu_contact_us))
        bindCallUsLayout()

        // The stored "callUs" value must be a JSON array of CallUsMessage. If it is missing, the
        // empty default makes Gson return null, and no numbers are shown.
        val callUsMessage = PreferenceStore.getPreference("callUs", "" ) as String
        val callUsMessages = parseCallUsMessages(callUsMessage)
        // A null parse result becomes an empty list, so only the bound layout is shown.
        populateMessages(callUsMessages ?: ArrayList())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_none, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // The up arrow closes the screen. The result of super is discarded, so every other item
        // returns false.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
            }
        }
        return false
    }

}
