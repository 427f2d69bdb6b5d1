/*
 * Runs an FAQ screen with two collapsible answers, each under a tappable header whose arrow icon
 * shows whether it is open. Tapping a header toggles its own answer and always collapses the
 * other, so clicks leave at most one answer open. Any touch that lands outside both headers and
 * both answers collapses both, checked in dispatchTouchEvent before the touch reaches the views.
 * registerViews must run before registerClickListeners and before any touch, since both use the
 * lateinit fields it assigns.
 */
package org.norvivan.mobile.activities

import android.graphics.Rect
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.norvivan.mobile.R

/**
 * Faq Activity to handle the FAQ page.
 */
class FaqActivity: AppCompatActivity() {

    /**
     * Header layout, answer text and arrow icon of the browser extension entry; the three are
     * always passed to hideView and showView together.
     */
    private lateinit var browserExtensionLayout: LinearLayout
    private lateinit var browserExtensionLinkTextView: TextView
    private lateinit var browserExtensionLayoutImageView: ImageView
    /**
     * Header layout, arrow icon and answer text of the contact entry, used the same way as the
     * browser extension trio.
     */
    private lateinit var contactLayout: LinearLayout
    private lateinit var contactLayoutImageView: ImageView
    private lateinit var contactAnswerTextView: TextView
    /**
     * Link text outside the two entries; it is only made clickable and is never collapsed.
     */
    private lateinit var faqLinkTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        registerViews()
        registerClickListeners()
    }

    /*
    Register all views to be accessed.
     */
    private fun registerViews() {
        browserExtensionLayout = findViewById(R.id.browser_extension_layout)
        browserExtensionLinkTextView = findViewById(R.id.browser_extension_answer)
        browserExtensionLayoutImageView = findViewById(R.id.browser_extension_layout_image_view)
        // Makes links inside the answer text react to taps; without it the link spans are drawn
        // but do nothing.
        browserExtensionLinkTextView.movementMethod = LinkMovementMethod.getInstance()

        contactLayout = findViewById(R.id.contact_layout)
        contactAnswerTextView = findViewById(R.id.contact_answer)
        contactLayoutImageView = findViewById(R.id.contact_layout_image_view)
        contactAnswerTextView.movementMethod = LinkMovementMethod.getInstance()

        faqLinkTextView = findViewById(R.id.faq_link)
        faqLinkTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    /*
    Set the onclick listeners for the two layouts.
     */
    private fun registerClickListeners() {
        browserExtensionLayout.setOnClickListener {
            if (browserExtensionLinkTextView.visibility == View.VISIBLE) {
                hideView(browserExtensionLinkTextView, browserExtensionLayoutImageView)
            }
            else {
                showView(browserExtensionLinkTextView, browserExtensionLayoutImageView)
            }
            // Runs after the toggle, so opening this entry closes the contact answer; when that
            // answer is already hidden it only resets its arrow.
            hideView(contactAnswerTextView, contactLayoutImageView)
        }
        contactLayout.setOnClickListener {
            if (contactAnswerTextView.visibility == View.VISIBLE) {
                hideView(contactAnswerTextView, contactLayoutImageView)
            }
            else {
                showView(contactAnswerTextView, contactLayoutImageView)
            }
            // Mirrors the browser extension listener: the other answer is collapsed whichever way
            // this one was toggled.
            hideView(browserExtensionLinkTextView, browserExtensionLayoutImageView)
        }
    }

    /*
    Hide the requested view and update the image.
     */
    private fun hideView(view: View, imageView: ImageView) {
        // GONE rather than INVISIBLE, so a collapsed answer takes no space and the entries below
        // it move up.
        view.visibility = View.GONE
        imageView.setImageResource(R.drawable.baseline_keyboard_arrow_right_24)
    }

    /*
    Show the requested view and update the image.
     */
    private fun showView(view: View, imageView: ImageView) {
        view.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
    }

    /*
    To allow the user to click anywhere on the screen to cancel out opened views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The four rectangles are filled fresh on each touch, so they follow the current position
        // and visibility of the headers and answers.
        val extensionHeaderLayoutRect: Rect = Rect()
        val extensionLayoutRect: Rect = Rect()
        val contactHeaderLayoutRect: Rect = Rect()
        val contactLayoutRect: Rect = Rect()
        contactLayout.getGlobalVisibleRect(contactHeaderLayoutRect)
        browserExtensionLayout.getGlobalVisibleRect(extensionHeaderLayoutRect)
        contactAnswerTextView.getGlobalVisibleRect(contactLayoutRect)
        browserExtensionLinkTextView.getGlobalVisibleRect(extensionLayoutRect)
        // A null event falls back to the point (0, 0), which is then tested against the rectangles
        // like any other point.
        val xTouchCoordinate = ev?.rawX?.toInt() ?: 0
        val yTouchCoordinate = ev?.rawY?.toInt() ?: 0
        // Touches inside an answer are excluded so tapping a link there does not collapse it
        // first; a header tap is left to its click listener to toggle.
        if (!containsTouchCoOrdinates(contactHeaderLayoutRect, xTouchCoordinate, yTouchCoordinate) &&
                !containsTouchCoOrdinates(extensionHeaderLayoutRect, xTouchCoordinate, yTouchCoordinate) &&
                !containsTouchCoOrdinates(contactLayoutRect, xTouchCoordinate, yTouchCoordinate) &&
                !containsTouchCoOrdinates(extensionLayoutRect, xTouchCoordinate, yTouchCoordinate)) {
            hideView(contactAnswerTextView, contactLayoutImageView)
            hideView(browserExtensionLinkTextView, browserExtensionLayoutImageView)
        }
        // The event is always passed on, so collapsing never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    /*
    Helper function to check for intersection of Rect with the x and y coordinates.
     */
    private fun containsTouchCoOrdinates(rect: Rect, x: Int, y: Int): Boolean{
        return rect.contains(x, y)
    }

}
