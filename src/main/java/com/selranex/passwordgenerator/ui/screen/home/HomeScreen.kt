package com.selranex.passwordgenerator.ui.screen.home

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.selranex.passwordgenerator.R
import com.selranex.passwordgenerator.ui.theme.PasswordGeneratorTheme

/**
 * The caller's modifier goes straight to the button, so any size or padding it sets applies to the
 * button itself.
 */
@Composable
internal fun HomeScreen(modifier: Modifier = Modifier) {
    OutlinedButton(
        modifier = modifier,
        onClick = {}
    ) {
        Text(stringResource(R.string.regenerate))
    }
}

/**
 * The preview is wrapped in the app theme so that the button takes the app's colours and
 * typography.
 */
@Preview
@Composable
internal fun HomeScreenPreview() {
    PasswordGeneratorTheme {
        HomeScreen()
    }
}
