package edu.nyu.mobile.accesibility.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

/** Provides the parsers of the accessibility service with the app's context. */
@Module
object AccessibilityModule {
    @Provides
    fun provideContext(@ApplicationContext context: Context): Context = context
}
