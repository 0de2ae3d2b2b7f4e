/*
 * Serves as the application object and as the one provider behind the configurable singletons. It
 * implements each provider interface, and onCreate hands itself to every configurable from
 * ConfigurablesModule. Each configurable keeps what it needs; ToastConfigurable, for example,
 * stores it as its toast manager. attachBaseContext runs earlier and wraps the base context
 * through LocaleHelper with LanguageConfigurable.userLanguage. File URIs come from a FileProvider
 * under a fixed authority, toasts use this application context, and login state is read from
 * DatabaseConfigurable.
 */
package co.taltevio.weltalia.custom

import android.app.Application
import android.content.Context
import android.net.Uri
import android.support.multidex.MultiDex
import android.support.v4.content.FileProvider
import android.widget.Toast

import co.taltevio.weltalia.configurables.AssetsConfigurable
import co.taltevio.weltalia.configurables.ColorConfigurable
import co.taltevio.weltalia.configurables.ConfigurablesModule
import co.taltevio.weltalia.configurables.DatabaseConfigurable
import co.taltevio.weltalia.configurables.FileManagerConfigurable
import co.taltevio.weltalia.configurables.LanguageConfigurable
import co.taltevio.weltalia.configurables.PackageManagerConfigurable
import co.taltevio.weltalia.configurables.ResourcesConfigurable
import co.taltevio.weltalia.configurables.SharedPreferencesConfigurable
import co.taltevio.weltalia.configurables.ToastConfigurable
import co.taltevio.weltalia.helpers.LocaleHelper
import co.taltevio.weltalia.interfaces.UserLoggedInManager

import java.io.File

class WeltaliaApp: Application(), FileManagerConfigurable.FileManager,
        PackageManagerConfigurable.ActivityStarter, PackageManagerConfigurable.PackageManagerProvider,
        AssetsConfigurable.AssetManagerProvider, ResourcesConfigurable.ResourceProvider,
        ColorConfigurable.ColorProvider, SharedPreferencesConfigurable.SharedPreferencesProvider,
        ToastConfigurable.ToastManager, UserLoggedInManager {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.applyLocale(base, LanguageConfigurable.userLanguage))
        // Installing MultiDex here loads the extra dex files before onCreate uses any class in
        // them.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Every configurable gets this same instance. Each may use it as a plain Context or, like
        // ToastConfigurable, as one of the provider interfaces implemented here.
        ConfigurablesModule().configurables.forEach { configurable ->
            configurable.configure(this)
        }
    }

    override fun getUriForFile(file: File): Uri  =
            FileProvider.getUriForFile(this, "com.weltalia.rational.appstore", file)

    override fun makeToast(title: String, duration: Int) = Toast.makeText(this, title, duration).show()

    override fun isUserLoggedIn() = DatabaseConfigurable.isUserLoggedIn

}
