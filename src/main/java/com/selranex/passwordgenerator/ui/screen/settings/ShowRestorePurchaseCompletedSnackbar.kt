package com.selranex.passwordgenerator.ui.screen.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.selranex.passwordgenerator.R

/**
 * Waits behind any snackbar already showing and returns only once dismissed.
 */
private suspend fun showRestorePurchaseCompletedSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    snackbarHostState.showSnackbar(context.getString(R.string.restore_purchase_completed))
}
