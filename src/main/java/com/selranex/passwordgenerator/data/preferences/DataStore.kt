package com.selranex.passwordgenerator.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The one preferences store of the app, read and edited by PreferencesManager. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
