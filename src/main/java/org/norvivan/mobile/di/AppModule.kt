package org.norvivan.mobile.di

import dagger.Module
import dagger.Provides
import org.norvivan.mobile.utils.DefaultDispatcherProvider
import org.norvivan.mobile.utils.DispatcherProvider

@Module
object AppModule {
    @Provides
    fun provideDispatcherProvider(): DispatcherProvider = DefaultDispatcherProvider()
}
