package com.selranex.passwordgenerator.ui.screen.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.selranex.passwordgenerator.R

/**
 * Suspends until the snackbar is dismissed, so callers resume only afterwards.
 */
private suspend fun showRestoreNotFoundSnackbarFirst(snackbarHostState: SnackbarHostState, context: Context) {
    snackbarHostState.showSnackbar(context.getString(R.string.restore_purchase_not_found))
}
