/*
 * Builds the settings screen as a lazy list made of a heading, the purchase buttons, the
 * letter-pattern choice and the app details. SettingsScreen owns the state: once at start it reads
 * the stored letter pattern and asks RevenueCat for the current offering's lifetime package, then
 * passes state holders and its coroutine scope down to the private sections. Purchases and
 * restores go through the shared Purchases instance, and an active entitlement leads to
 * savePremiumStatus. The stored premium flag, collected as state, hides the Remove ads button, and
 * restore results reach the user through the caller's SnackbarHostState.
 */
package com.selranex.passwordgenerator.ui.screen.settings

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchaseWith
import com.revenuecat.purchases.restorePurchasesWith
import com.selranex.passwordgenerator.R
import com.selranex.passwordgenerator.data.model.AlphabetsPattern
import com.selranex.passwordgenerator.data.preferences.PreferencesManager
import com.selranex.passwordgenerator.ui.theme.PasswordGeneratorTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Walks the ContextWrapper chain through baseContext until it finds an Activity; a context with no
 * Activity underneath, such as the application context, gives null.
 */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * The state is created here and handed to the sections as holders, so when a section writes a
 * value, every reader of that holder sees it on the next recomposition.
 */
@Composable
fun SettingsScreen(
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier
) {

    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val manager = remember { PreferencesManager(context) }
    val coroutineScope = rememberCoroutineScope()

    // 通常設定用のState
    val alphabetsPattern = remember { mutableStateOf(AlphabetsPattern.BOTH) }
    // While true, the dropdown in AlphabetsSection is expanded; both picking an item and
    // dismissing the menu set it back to false.
    val showAlphabetsMenu = remember { mutableStateOf(false) }

    // 購入状態用のState
    val isPremium = manager.isPremiumFlow.collectAsState(initial = false)
    // Stays null until the offerings request succeeds, and stays null for good if the request
    // fails or the current offering has no lifetime package.
    val purchasePackage = remember { mutableStateOf<Package?>(null) }

    // The constant key runs this once each time the screen enters composition. The BOTH default
    // shows until the stored pattern arrives, and the offerings call returns at once, setting
    // purchasePackage later from its callback.
    LaunchedEffect (true) {
        alphabetsPattern.value = manager.alphabetsPatternFlow.first()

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
                // isPremium and purchasePackage are passed as State objects, so PurchaseSection
                // reads their current values when it composes.
                PurchaseSection(context, coroutineScope, manager, snackbarHostState, isPremium, purchasePackage)
            }
            item {
               AlphabetsSection(showAlphabetsMenu, alphabetsPattern, coroutineScope, manager)
            }
            item {
                AboutSection(context, uriHandler)
            }
        }
    }
}


/**
 * Supplies a fresh SnackbarHostState, because the screen needs one from its caller.
 */
@Preview(showBackground = true)
@Composable
fun SettingsScreenPreview() {
    val snackbarHostState =  remember { SnackbarHostState() }
    PasswordGeneratorTheme {
        SettingsScreen(snackbarHostState)
    }
}

/**
 * A parameterless overload that lays out a heading and a card with two buttons in a list, with a
 * fixed-shape green block beneath it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SettingsScreen() {
    Column {
        // weight(1f) gives the list the height that is left once the block below has been
        // measured.
        LazyColumn(
            modifier = Modifier.weight(1f)
        ) {
            item {
                SectionTitle(stringResource(R.string.settings))
            }
            item {
                Card(
                    modifier = Modifier.padding(16.dp)
                ) {
                    FlowRow(
                        modifier = Modifier.padding(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Button(
                            onClick = {}
                        ) {
                            Text(stringResource(R.string.remove_ads))
                        }
                        Button(
                            onClick = {}
                        ) {
                            Text(stringResource(R.string.restore_purchase))
                        }
                    }
                }
            }
        }
        // aspectRatio sizes the block from its width in a 320 to 50 ratio, so a width of 320 dp
        // gives 50 dp of height.
        Box(
            Modifier
                .aspectRatio(320f / 50f)
                .height(50.dp)
                .fillMaxWidth()
                .padding(10.dp)
                .background(Color.Green)
        )
    }
}

/**
 * Gives a heading the headlineMedium style with 16 dp of padding on every side.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        modifier = Modifier.padding(16.dp),
        text = text,
        style = MaterialTheme.typography.headlineMedium,
    )
}

/**
 * Remove ads buys the loaded lifetime package and is gone once premium is stored; Restore purchase
 * answers with a snackbar either way.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PurchaseSection(
    context: Context,
    coroutineScope: CoroutineScope,
    manager: PreferencesManager,
    snackbarHostState: SnackbarHostState,
    isPremium: State<Boolean>,
    purchasePackage: State<Package?>,
) {
    Card(
        modifier = Modifier.padding(16.dp)
    ) {
        FlowRow(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // isPremium reads false until the flow emits, so for a moment a premium user can see
            // this button.
            if (!isPremium.value) {
                Button(
                    onClick = {
                        val activity = context.findActivity()
                        val lifetime = purchasePackage.value
                        // Nothing to buy until the offerings have loaded.
                        if (activity != null && lifetime != null) {
                            // purchaseWith returns at once, and onSuccess runs later with the
                            // updated customer info; any active entitlement counts as premium, not
                            // one particular entitlement.
                            Purchases.sharedInstance.purchaseWith(
                                PurchaseParams.Builder(activity, lifetime).build(),
                                onError = { _, _ -> },
                                onSuccess = { _, customerInfo ->
                                    if (customerInfo.entitlements.active.isNotEmpty()) {
                                        // The callback is not a coroutine, so the suspending save
                                        // is launched in the screen's scope.
                                        coroutineScope.launch { savePremiumStatus(manager) }
                                    }
                                }
                            )
                        }
                    }
                ) {
                    Text(stringResource(R.string.remove_ads))
                }
            }
            Button(
                onClick = {
                    Purchases.sharedInstance.restorePurchasesWith(
                        onError = {
                            coroutineScope.launch { showRestoreErrorSnackbar(snackbarHostState, context) }
                        },
                        onSuccess = { customerInfo ->
                            coroutineScope.launch {
                                // Within one coroutine the flag is saved before the snackbar
                                // suspends, so the Remove ads button disappears while the snackbar
                                // is still showing.
                                if (customerInfo.entitlements.active.isNotEmpty()) {
                                    savePremiumStatus(manager)
                                    showRestorePurchaseCompletedSnackbar(snackbarHostState, context)
                                } else {
                                    showRestoreNotFoundSnackbar(snackbarHostState, context)
                                }
                            }
                        }
                    )
                }
            ) {
                Text(stringResource(R.string.restore_purchase))
            }
        }
    }
}

/**
 * Shows the current letter pattern; tapping it opens a menu of every pattern, and a choice is
 * saved at once.
 */
@Composable
private fun AlphabetsSection(
    showAlphabetsMenu: MutableState<Boolean>,
    alphabetsPattern: MutableState<AlphabetsPattern>,
    coroutineScope: CoroutineScope,
    manager: PreferencesManager,
) {
    Column {
        SectionTitle(stringResource(R.string.alphabets))
        Box(modifier = Modifier.padding(horizontal = 8.dp)) {
            TextButton(onClick = { showAlphabetsMenu.value = true }) {
                Text(stringResource(alphabetsPattern.value.label()))
            }
            DropdownMenu(
                expanded = showAlphabetsMenu.value,
                onDismissRequest = { showAlphabetsMenu.value = false }
            ) {
                // entries lists each enum constant in declaration order, so a new constant appears
                // here on its own, but label() also needs a branch for it because its when has no
                // else and won't compile without one.
                AlphabetsPattern.entries.forEach { pattern ->
                    DropdownMenuItem(
                        text = { Text(stringResource(pattern.label())) },
                        onClick = {
                            alphabetsPattern.value = pattern
                            showAlphabetsMenu.value = false
                            coroutineScope.launch { manager.saveAlphabetsPattern(pattern) }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Maps each pattern to its string resource id, and both the button label and the menu items use
 * it.
 */
private fun AlphabetsPattern.label() = when (this) {
    AlphabetsPattern.BOTH -> R.string.alphabets_both
    AlphabetsPattern.UPPERCASE -> R.string.alphabets_uppercase
    AlphabetsPattern.LOWERCASE -> R.string.alphabets_lowercase
}

@Composable
private fun AboutSection(context: Context, uriHandler: UriHandler) {
    // Read again on each composition of this section; versionName can be null, and orEmpty turns
    // that into an empty string.
    val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    // Resolved during composition, because stringResource is composable and can't be called inside
    // the onClick lambda.
    val website = stringResource(R.string.website_url)
    Column {
        SectionTitle(stringResource(R.string.about))
        Text(
            modifier = Modifier.padding(horizontal = 16.dp),
            text = stringResource(R.string.version, versionName),
        )
        TextButton(
            modifier = Modifier.padding(horizontal = 8.dp),
            onClick = { uriHandler.openUri(website) }
        ) {
            Text(stringResource(R.string.website))
        }
    }
}

/**
 * Writes true only; nothing in this file sets the flag back to false.
 */
private suspend fun savePremiumStatus(manager: PreferencesManager) {
    manager.saveIsPremium(true)
}

/**
 * Shown when restoring fails; it has the not-found text. Suspends until the snackbar is dismissed,
 * so callers resume only afterwards.
 */
private suspend fun showRestoreErrorSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    snackbarHostState.showSnackbar(context.getString(R.string.restore_purchase_not_found))
}

/**
 * Shown when a restore finds no active entitlement. Same text as showRestoreErrorSnackbar; also
 * suspends until the snackbar is dismissed.
 */
private suspend fun showRestoreNotFoundSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    snackbarHostState.showSnackbar(context.getString(R.string.restore_purchase_not_found))
}

/**
 * Shown after a restore has saved the premium flag, and suspends until the snackbar is dismissed.
 */
private suspend fun showRestorePurchaseCompletedSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    snackbarHostState.showSnackbar(context.getString(R.string.restore_purchase_completed))
}
