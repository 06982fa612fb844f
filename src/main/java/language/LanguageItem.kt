/*
 * Holds one selectable language: an optional locale, a numeric id, a name resource and an asset
 * path.
 */
package language

import java.util.Locale

class LanguageItem(var locale: Locale?, var id: Int, var nameRes: Int, var assetPath: String)
