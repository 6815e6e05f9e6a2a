/*
 * An application-scoped AndroidViewModel with no state or behaviour of its own.
 */
package com.zenvetix.android.sandbox.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class JtWebViewModel(app: Application) : AndroidViewModel(app)
