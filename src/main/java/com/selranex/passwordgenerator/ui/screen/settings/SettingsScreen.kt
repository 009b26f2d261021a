package com.selranex.passwordgenerator.ui.screen.settings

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selranex.passwordgenerator.R

/**
 * The opt-in is needed because FlowRow belongs to the experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SettingsScreen() {
    Column {
        // Weight gives the list all the height the Box leaves over, so the Box stays at the bottom
        // while the list scrolls.
        LazyColumn(
            modifier = Modifier.weight(1f)
        ) {
            item {
                Text(
                    modifier = Modifier.padding(16.dp),
                    text = stringResource(R.string.settings),
                    style = MaterialTheme.typography.headlineMedium,
                )
            }
            item {
                Card(
                    modifier = Modifier.padding(16.dp)
                ) {
                    // Buttons that don't fit the card's width wrap onto a new line, with 4dp
                    // between items and between lines.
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
        // AspectRatio comes first, so it sizes the box from the incoming width: 320 wide gives 50
        // tall (6.4:1). Padding comes before the background, so the green is inset by 10dp.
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
