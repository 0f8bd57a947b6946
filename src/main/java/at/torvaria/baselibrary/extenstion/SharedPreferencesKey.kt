/*
 * Keys for shared preferences. Each key holds a mutable default, and none of the constants sets
 * it, so it stays null.
 */
package at.torvaria.baselibrary.extenstion

enum class SharedPreferencesKey(var default: Any? = null) {
    IsFirstTime,
    IsAcceptAgb,
    LanguageType,
    AppId,
    BookmarkHashLink,
    SelectedCategory,
    BluetoothDismissed,
    BeaconSwitchChecked
}
