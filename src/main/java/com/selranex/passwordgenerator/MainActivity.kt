/*
 * Sets up purchases once, then builds the whole UI in Compose. The theme wraps a Scaffold whose
 * bottom bar holds two items that flip one saved boolean, and that boolean picks which screen
 * fills the content area. The snackbar host state is made here and handed only to SettingsScreen,
 * so its messages appear in this Scaffold's host above the bar. Both screens get the Scaffold's
 * inner padding as their modifier.
 */
package com.selranex.passwordgenerator

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.res.stringResource
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.selranex.passwordgenerator.ui.screen.home.HomeScreen
import com.selranex.passwordgenerator.ui.screen.settings.SettingsScreen
import com.selranex.passwordgenerator.ui.theme.PasswordGeneratorTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screens call Purchases.sharedInstance, which throws until this has run once.
        if (!Purchases.isConfigured) {
            // onCreate runs again on every recreation, such as a rotation or the tests' restart(),
            // so the isConfigured check lets only the first pass in a process configure.
            Purchases.configure(PurchasesConfiguration.Builder(this, "YOUR_REVENUECAT_API_KEY").build())
        }

        setContent {
            PasswordGeneratorTheme {
                val snackbarHostState = remember { SnackbarHostState() }
                // Saveable state survives recreation, so the chosen tab stays after a rotation;
                // false, the starting value, means Home.
                var showSettings by rememberSaveable { mutableStateOf(false) }
                Scaffold(
                    snackbarHost = { SnackbarHost(snackbarHostState) },
                    bottomBar = {
                        NavigationBar {
                            // Both items read the same boolean, so exactly one is selected at a
                            // time.
                            NavigationBarItem(
                                selected = !showSettings,
                                onClick = { showSettings = false },
                                icon = { Icon(Icons.Filled.Home, contentDescription = null) },
                                label = { Text(stringResource(R.string.home)) }
                            )
                            NavigationBarItem(
                                selected = showSettings,
                                onClick = { showSettings = true },
                                icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
                                label = { Text(stringResource(R.string.settings)) }
                            )
                        }
                    }
                ) { innerPadding ->
                    if (showSettings) {
                        // The inner padding keeps each screen's content clear of the bottom bar.
                        SettingsScreen(snackbarHostState, Modifier.padding(innerPadding))
                    } else {
                        HomeScreen(Modifier.padding(innerPadding))
                    }
                }
            }
        }
    }
}
