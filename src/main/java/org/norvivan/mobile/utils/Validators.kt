package org.norvivan.mobile.utils

import android.text.TextUtils
import java.util.regex.Pattern

open class Validators(private val emailPattern: Pattern) {

    fun isValidEmail(target: CharSequence?): Boolean {
        // Null and empty input return false before the pattern is consulted.
        return target != null && !isEmpty(target) && emailPattern.matcher(target).matches()
    }

    fun isEmpty(target: CharSequence): Boolean {
        return TextUtils.isEmpty(target)
    }
}
