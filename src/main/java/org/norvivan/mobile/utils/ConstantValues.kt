package org.norvivan.mobile.utils

import androidx.annotation.Keep

@Keep // for ProGuard -   do not remove or modify!
@SuppressWarnings("ConstantLocation")
object ConstantValues {

    private const val SLAG_API_PROD = "https://observatory.example"
    private const val SLAG_API_DEBUG = "https://slag-debug.example"
    private const val GRIMLOCK_API_PROD = "https://observatory.example"
    private const val GRIMLOCK_API_DEBUG = "https://grimlock-debug.example"
    const val DEBUG = false
    /**
     * DEBUG is a compile-time constant, so each build is fixed to one pair of hosts, unless the
     * system property "norvivan.server" points both at another server (e.g. a local stand-in).
     */
    val SLAG_ENDPOINT: String
        get() = System.getProperty("norvivan.server") ?: if (DEBUG) SLAG_API_DEBUG else SLAG_API_PROD
    val GRIMLOCK_ENDPOINT: String
        get() = System.getProperty("norvivan.server") ?: if (DEBUG) GRIMLOCK_API_DEBUG else GRIMLOCK_API_PROD
    const val TIMEOUT_MS = 1000
    const val MAX_RETRIES = 3
    /**
     * In milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    const val TRESHOLD_TIME = 86400000 //24 hours
    /**
     * Int arithmetic: 604,800,000 ms, which stays below Int.MAX_VALUE (about 2.147 billion).
     */
    const val ONE_WEEK = 86400000*7 //7 days

    const val POLICY_URL = "https://observatory.example/privacy-policy.html"

    const val TICKTOK_PACKAGE1 = "com.zhiliaoapp.musically"
    const val TICKTOK_PACKAGE2 = "com.ss.android.ugc.trill"
    const val CONSENT_URL: String = "https://survey.example/jfe/form/CONSENT_FORM_ID"
}
