/*
 * Builds the Configurables in a fixed list whose order sets their order of setup when it is run
 * front to back.
 */
package co.taltevio.weltalia.configurables

class ConfigurablesModule() {

    /**
     * Add your [Configurable]s here.
     */
    val configurables = mutableListOf<Configurable>().apply {
        add(CrashlyticsConfigurable())
        add(TimberConfigurable())
        add(TypefaceConfigurable)
        add(FileManagerConfigurable)
        add(JsScopeConfigurable)
        // Keep this after FileManagerConfigurable: its configure deletes leftover userdb_*.cblite
        // files through FileManagerConfigurable.fileManager, which is unset until that one is
        // configured.
        add(DatabaseConfigurable)
        add(NotificationConfigurable())
        add(SharedPreferencesConfigurable)
        add(DateTimeParserConfigurable())
        add(NetworkConnectedConfigurable)
        add(PermissionsDelegateConfigurable)
        add(AppLifecycleConfigurable())
        add(PackageManagerConfigurable)
        add(AssetsConfigurable)
        add(ConfigurationManagerConfigurable())
        add(ResourcesConfigurable)
        add(LanguageConfigurable)
        add(ColorConfigurable)
        add(ToastConfigurable)
    }
}
