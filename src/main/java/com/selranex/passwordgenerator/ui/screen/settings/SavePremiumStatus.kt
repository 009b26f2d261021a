package com.selranex.passwordgenerator.ui.screen.settings

import com.selranex.passwordgenerator.data.preferences.PreferencesManager

/**
 * Always stores true; nothing here ever clears the premium flag.
 */
private suspend fun savePremiumStatus(manager: PreferencesManager) {
    manager.saveIsPremium(true)
}
