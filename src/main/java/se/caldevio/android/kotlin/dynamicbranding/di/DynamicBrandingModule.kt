package se.caldevio.android.kotlin.dynamicbranding.di

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.AppTheme
import se.caldevio.android.kotlin.dynamicbranding.AppThemeImpl
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColorFactory
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColorFactoryImpl
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColorStateList
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawableImpl
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.internal.DrawableUtil

/**
 * The branding singletons. The module is reloaded when another country is selected (see
 * clearOnCountrySelection), so the theme, fonts and drawables are built again for it.
 */
val dynamicBrandingModule = module {
    single<AppTheme> { AppThemeImpl(androidContext()) }
    single { AppFont(androidContext()) }
    single<DynamicColorFactory> { DynamicColorFactoryImpl() }
    single<DynamicDrawable> { DynamicDrawableImpl(androidContext()) }
    single { DynamicColorStateList() }
    single { DrawableUtil(androidContext()) }
}
