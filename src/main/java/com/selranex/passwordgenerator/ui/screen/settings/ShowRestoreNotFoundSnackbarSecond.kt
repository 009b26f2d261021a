package com.selranex.passwordgenerator.ui.screen.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.selranex.passwordgenerator.R

/**
 * Same not-found text as showRestoreNotFoundSnackbarFirst; also suspends until the snackbar is
 * dismissed.
 */
private suspend fun showRestoreNotFoundSnackbarSecond(snackbarHostState: SnackbarHostState, context: Context) {
    snackbarHostState.showSnackbar(context.getString(R.string.restore_purchase_not_found))
}
