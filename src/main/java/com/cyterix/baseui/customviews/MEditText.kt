/*
 * An AppCompatEditText whose @JvmOverloads constructors let both code and XML layout inflation
 * create it.
 */
package com.cyterix.baseui.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)
