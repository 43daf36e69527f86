/*
 * Base fragment whose subclasses supply their layout id and implement onBackPress(); parseString
 * hands reading an EditText as a Double to StringsHelper.
 */
package com.cyterix.appbase.ui.fragments

import android.widget.EditText
import androidx.fragment.app.Fragment
import com.cyterix.appbase.utils.StringsHelper

abstract class AppBaseFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {

    abstract fun onBackPress() : Boolean

    private val TAG = AppBaseFragment::class.java.simpleName

    fun parseString(editText : EditText) : Double = StringsHelper.parseString(editText)

}
