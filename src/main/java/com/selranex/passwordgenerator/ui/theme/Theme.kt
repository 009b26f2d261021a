package com.selranex.passwordgenerator.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The app's theme: Material 3 with its default colours and typography. */
@Composable
fun PasswordGeneratorTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
