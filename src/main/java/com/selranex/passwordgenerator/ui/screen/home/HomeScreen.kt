/*
 * Builds the main screen, which shows a generated password, copies it to the clipboard, makes a
 * new one on demand, and lets three sliders set the total length, the digit count and the symbol
 * count. A one-time start effect reads each setting and the last password from PreferencesManager
 * flows, and nothing is drawn until isLoaded turns true at the end of that effect. Each button
 * press or slider change calls generatePassword with the current four settings, then saves the
 * result and any changed setting through the manager in a coroutine. For users who are not
 * premium, a banner ad sits on top and an interstitial is loaded and sometimes shown after a copy;
 * a Play in-app review request is prepared at start and sometimes launched instead.
 */
package com.selranex.passwordgenerator.ui.screen.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.selranex.passwordgenerator.R
import com.selranex.passwordgenerator.data.model.AlphabetsPattern
import com.selranex.passwordgenerator.data.preferences.PreferencesManager
import com.selranex.passwordgenerator.ui.theme.PasswordGeneratorTheme
import com.selranex.passwordgenerator.util.generatePassword
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * All local state lives in remember, so it survives recomposition but starts again from these
 * defaults whenever the screen re-enters composition, after which the start effect overwrites it
 * with stored values.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier
) {
    var password by remember { mutableStateOf("") }
    // The lengths are Doubles because the manager's flows and save calls use Doubles; every use
    // truncates with toInt, so 12.9 counts as 12.
    var passwordLength by remember { mutableDoubleStateOf(12.0) }
    var digitsLength by remember { mutableDoubleStateOf(0.0) }
    var symbolsLength by remember { mutableDoubleStateOf(0.0) }
    var alphabetsPattern by remember { mutableStateOf(AlphabetsPattern.BOTH) }
    // Drives the Copy button label, and each regeneration resets it so the check mark refers to
    // the password actually copied.
    var isCopied by remember { mutableStateOf(false) }
    // Gates the whole layout through the early return below.
    var isLoaded by remember { mutableStateOf(false) }

    val context = LocalContext.current
    val manager = remember { PreferencesManager(context) }
    val coroutineScope = rememberCoroutineScope()
    // This reads false until the flow emits, so the start below reads the stored value itself.
    val isPremium = manager.isPremiumFlow.collectAsState(initial = false)
    val reviewManager = remember { ReviewManagerFactory.create(context) }
    var reviewInfo by remember { mutableStateOf<ReviewInfo?>(null) }
    // Holds the one loaded interstitial, or null when none is ready; the load callback fills it
    // and the dismiss callback clears it before asking for the next one.
    val interstitialAd = remember { mutableStateOf<InterstitialAd?>(null) }

    // Starts an asynchronous load and returns at once, so the ad only becomes available later
    // through the callback and can't be shown in the same step that asks for it.
    fun loadInterstitialAd() {
        if (isPremium.value) {
            return
        }

        InterstitialAd.load(
            context,
            "YOUR_INTERSTITIAL_AD_UNIT_ID",
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd.value = ad
                }

                // A failed load leaves no ad, so the next copy that rolls for an interstitial
                // starts another load instead of showing one.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd.value = null
                }
            }
        )
    }

    // The Unit key runs this once when the screen enters composition, not on each recomposition.
    // The ad load waits only for the premium flag; the review request starts before the other
    // preference reads, so it doesn't wait on them.
    LaunchedEffect(Unit) {
        // first() suspends for a single value and then stops collecting, unlike the collectAsState
        // above.
        if (!manager.isPremiumFlow.first()) {
            loadInterstitialAd()
        }

        // The listener runs after the request completes; if the request fails, reviewInfo stays
        // null and the copy button's review branch shows nothing.
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
            }
        }

        // The reads suspend one after another, and the password step below uses all four values,
        // so it must come after them.
        passwordLength = manager.passwordLengthFlow.first()
        digitsLength = manager.digitsLengthFlow.first()
        symbolsLength = manager.symbolsLengthFlow.first()
        alphabetsPattern = manager.alphabetsPatternFlow.first()
        // An empty stored password means none has been saved yet, so one is made from the settings
        // just loaded; it is shown but not saved here.
        password = manager.passwordFlow.first().ifEmpty {
            generatePassword(passwordLength.toInt(), digitsLength.toInt(), symbolsLength.toInt(), alphabetsPattern)
        }
        // Set last so that the first drawn frame shows stored values rather than the defaults.
        isLoaded = true
    }

    // Nothing is drawn until loading ends; the effect keeps running because it was launched before
    // this return.
    if (!isLoaded) return

    Column(
        modifier = modifier.padding(16.dp)
    ) {
        // Admob
        if (!isPremium.value) {
            // The factory runs once when the view is created, so the banner size uses the screen
            // width at that moment: 1080 px at density 2.75 gives 392 dp.
            AndroidView(
                factory = { context ->
                    val adView = AdView(context)
                    val adWidth = (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()
                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
                    adView.setAdSize(adSize)
                    adView.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
                    adView.loadAd(AdRequest.Builder().build())

                    adView
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .padding(bottom = 8.dp),
            )
        }

        // Password display
        Text(
            text = password,
            fontSize = 24.sp,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .padding(16.dp)
                .wrapContentHeight(Alignment.CenterVertically)
        )


        // Copy to clipboard
        Button(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            onClick = {
                val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("Password", password)
                clipboardManager.setPrimaryClip(clipData)

                isCopied = true
                // 1/20 chance to show review flow
                if ((0..19).random() == 0) {
                    // Taking this branch uses up the copy's chance of an interstitial even when
                    // reviewInfo is null, in which case nothing is shown. launchReviewFlow needs
                    // an Activity, so LocalContext must be the hosting ComponentActivity.
                    reviewInfo?.let { info ->
                        reviewManager.launchReviewFlow(context as ComponentActivity, info)
                    }
                } else if (!isPremium.value) {
                    // Show interstitial ad
                    if ((0..9).random() == 0) {
                        // This is reached on the 19 in 20 copies that skip the review, then only 1
                        // time in 10, so a non-premium copy shows an ad 19 times in 200 (9.5%)
                        // when one is loaded.
                        if (interstitialAd.value != null) {
                            // The callback is set just before show, so that dismissal drops the
                            // used ad and starts loading the next one.
                            interstitialAd.value?.fullScreenContentCallback = object: FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    interstitialAd.value = null
                                    loadInterstitialAd()
                                }
                            }
                            interstitialAd.value?.show(context as ComponentActivity)
                        } else {
                            // With no ad ready, this copy shows nothing and only starts a load for
                            // a later copy.
                            loadInterstitialAd()
                        }
                    }
                }
            }
        ) {
            // Shows the check mark and the copied text only until the next regeneration resets
            // isCopied.
            if (isCopied) {
                Icon(Icons.Filled.Check, contentDescription = stringResource(R.string.copied))
                Text(stringResource(R.string.copied))
            } else {
                Text(stringResource(R.string.copy))
            }
        }


        // Random password button
        OutlinedButton(
            onClick = {
                isCopied = false
                // Generate random password
                password = generatePassword(passwordLength.toInt(), digitsLength.toInt(), symbolsLength.toInt(), alphabetsPattern)
                coroutineScope.launch {
                    // The save runs in the screen's scope and is cancelled if the screen leaves
                    // composition before it finishes.
                    manager.savePassword(password)
                }
            },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            content = {
                Icon(Icons.Filled.Refresh, contentDescription = null)
            }
        )


        // Characters length slider
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.characters),
                modifier = Modifier.width(100.dp)
            )
            // With a valueRange of 4 to 32 and 27 steps, the slider has 29 stops, one for each
            // whole number from 4 to 32, because steps counts only the stops between the two ends.
            Slider(
                value = passwordLength.toFloat(),
                modifier = Modifier.weight(1f),
                onValueChange = {
                    if (it.toInt() != passwordLength.toInt()) {
                        // onValueChange fires repeatedly while dragging, and the whole-number
                        // check means regeneration and saving happen only when the shown number
                        // changes: moving from 12.0 to 12.4 does nothing, while 13.0 regenerates.
                        isCopied = false
                        passwordLength = it.toDouble()
                        password = generatePassword(passwordLength.toInt(), digitsLength.toInt(), symbolsLength.toInt(), alphabetsPattern)
                        coroutineScope.launch {
                            manager.savePassword(password)
                            // Both saves run in one coroutine, with the password saved first.
                            manager.savePasswordLength(it.toDouble())
                        }
                    }
                },
                valueRange = 4f..32f,
                steps = 27
            )
            // Shows the truncated whole number, which is the same value the generator receives.
            Text(
                text = passwordLength.toInt().toString(),
                textAlign = TextAlign.End,
                modifier = Modifier.width(30.dp)
            )
        }


        // Numbers length slider
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.numbers),
                modifier = Modifier.width(100.dp)
            )
            // A range of 0 to 32 with 31 steps gives 33 stops, from 0 through 32. Nothing on this
            // screen keeps digits plus symbols within the total length.
            Slider(
                value = digitsLength.toFloat(),
                modifier = Modifier.weight(1f),
                onValueChange = {
                    if (it.toInt() != digitsLength.toInt()) {
                        isCopied = false
                        digitsLength = it.toDouble()
                        password = generatePassword(passwordLength.toInt(), digitsLength.toInt(), symbolsLength.toInt(), alphabetsPattern)
                        coroutineScope.launch {
                            manager.savePassword(password)
                            manager.saveDigitsLength(it.toDouble())
                        }
                    }
                },
                valueRange = 0f..32f,
                steps = 31
            )
            Text(
                text = digitsLength.toInt().toString(),
                textAlign = TextAlign.End,
                modifier = Modifier.width(30.dp)
            )
        }


        // Symbols length slider
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.symbols),
                modifier = Modifier.width(100.dp)
            )
            // Uses the same 0 to 32 whole-number stops as the digit slider.
            Slider(
                value = symbolsLength.toFloat(),
                modifier = Modifier.weight(1f),
                onValueChange = {
                    if (it.toInt() != symbolsLength.toInt()) {
                        isCopied = false
                        symbolsLength = it.toDouble()
                        password = generatePassword(passwordLength.toInt(), digitsLength.toInt(), symbolsLength.toInt(), alphabetsPattern)

                    }
                    coroutineScope.launch {
                        manager.savePassword(password)
                        manager.saveSymbolsLength(it.toDouble())
                    }
                },
                valueRange = 0f..32f,
                steps = 31
            )
            Text(
                text = symbolsLength.toInt().toString(),
                textAlign = TextAlign.End,
                modifier = Modifier.width(30.dp)
            )
        }
    }
}

/**
 * Renders HomeScreen inside the app theme, and the screen stays blank until its start effect has
 * read every stored setting.
 */
@Preview(showBackground = true)
@Composable
fun HomeScreenPreview() {
    PasswordGeneratorTheme {
        HomeScreen()
    }
}
