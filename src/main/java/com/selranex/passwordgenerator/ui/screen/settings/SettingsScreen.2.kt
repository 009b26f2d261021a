package com.selranex.passwordgenerator.ui.screen.settings

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.selranex.passwordgenerator.data.model.AlphabetsPattern
import com.selranex.passwordgenerator.data.preferences.PreferencesManager
import com.selranex.passwordgenerator.ui.theme.PasswordGeneratorTheme
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith

import kotlinx.coroutines.flow.first

/**
 * Walks the ContextWrapper chain, since the Compose context may wrap the Activity rather than be
 * one. Returns null if the chain ends without an Activity.
 */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

@Composable
fun SettingsScreen(
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier
) {

    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // remember keeps one PreferencesManager across recompositions instead of creating a new one
    // each time.
    val manager = remember { PreferencesManager(context) }
    val coroutineScope = rememberCoroutineScope()

    // 通常設定用のState
    val alphabetsPattern = remember { mutableStateOf(AlphabetsPattern.BOTH) }
    val showAlphabetsMenu = remember { mutableStateOf(false) }

    // 購入状態用のState
    val isPremium = manager.isPremiumFlow().collectAsState(initial = false)
    // Stays null until offerings load, and also when loading fails or the current offering has no
    // lifetime package.
    val purchasePackage = remember { mutableStateOf<Package?>(null) }

    // Key true never changes, so this runs once when the screen enters composition and is not
    // restarted by recomposition. The stored pattern is read once with first(); after that, the
    // local state is what the screen shows.
    LaunchedEffect (true) {
        alphabetsPattern.value = manager.getAlphabetsPatternFlow().first()

        // RevenueCat: Offeringの取得と状態更新
        Purchases.sharedInstance.getOfferingsWith(
            onError = { error -> },
            onSuccess = { offerings ->
                // "Lifetime" パッケージを取得
                purchasePackage.value = offerings.current?.lifetime
            }
        )
    }
    Surface(
        modifier = modifier.padding(horizontal = 12.dp)
    ) {
        LazyColumn {
            // 見出し
            item {
                SectionTitle("設定")
            }
            item {
                PurchaseSection(context, coroutineScope, manager, snackbarHostState, isPremium, purchasePackage)
            }
            item {
               AplhabetsSection(showAlphabetsMenu, alphabetsPattern, coroutineScope, manager)
            }
            item {
                AboutSection(context, uriHandler)
            }
        }
    }
}


@Preview(showBackground = true)
@Composable
fun SettingsScreenPreview() {
    val snackbarHostState =  remember { SnackbarHostState() }
    PasswordGeneratorTheme {
        SettingsScreen(snackbarHostState)
    }
}
