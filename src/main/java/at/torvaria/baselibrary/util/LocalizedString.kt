/*
 * Maps fixed UI text keys to the library's string resources, so callers can get translated text by
 * enum constant. stringRes picks the resource ID. toString(context) resolves that ID through the
 * given Context, so the text follows that Context's language.
 */
package at.torvaria.baselibrary.util

import android.content.Context
import at.torvaria.baselibrary.R

enum class LocalizedString {
    Select,
    TakePhoto,
    PhotoLibrary,
    Loading,
    Info,
    Skip,
    Return,
    Continue,
    Refresh,
    GeneralErrorInfo,
    GeneralErrorInfoShort,
    Update,
    Cancel,
    Search,
    EnterSearchTerm,
    GeneralLoadDataErrorInfo,
    GeneralUpdateErrorInfo,
    GeneralDeleteDataErrorInfo,
    GeneralUpdateSuccessInfo,
    Warning,
    Restart,
    Settings,
    yes,
    no,
    notNow,
    submit;

    /**
     * The when is an expression over every constant, so adding a constant without a branch fails
     * to compile.
     */
    val stringRes get() = when (this) {
        Select -> R.string.select
        TakePhoto -> R.string.takePhoto
        PhotoLibrary -> R.string.photoLibrary
        Loading -> R.string.loading
        Info -> R.string.info
        Skip -> R.string.skip
        Return -> R.string._return
        Continue -> R.string._continue
        Refresh -> R.string.refresh
        GeneralErrorInfo -> R.string.generalErrorInfo
        GeneralErrorInfoShort -> R.string.generalErrorInfoShort
        Update -> R.string.update
        Cancel -> R.string.cancel
        Search -> R.string.search
        EnterSearchTerm -> R.string.enterSearchTerm
        GeneralLoadDataErrorInfo -> R.string.generalLoadDataErrorInfo
        GeneralUpdateErrorInfo -> R.string.generalUpdateErrorInfo
        GeneralDeleteDataErrorInfo -> R.string.generalDeleteDataErrorInfo
        GeneralUpdateSuccessInfo -> R.string.generalUpdateSuccessInfo
        Warning -> R.string.warning
        Restart -> R.string.restart
        Settings -> R.string.settings
        yes -> R.string.yes
        no -> R.string.no
        notNow -> R.string.notNow
        submit -> R.string.submit
    }

    /**
     * This overloads Any.toString() rather than overriding it, so plain toString() still returns
     * the constant's name, e.g. "Cancel".
     */
    fun toString(context: Context) = context.getString(stringRes)
}
