/*
 * Shows a non-cancelable dialog with three language radio buttons and a cancel button, and
 * pre-selects the one that matches the language held by LocaleManager. Picking a different
 * language writes it to LocaleManager, stores it in Preferences, calls the listener's
 * onLanguageChanged and then dismisses the dialog. Picking the current language does nothing and
 * leaves the dialog open, while cancel only dismisses. show() centres the window and wraps its
 * height before it appears.
 */
package com.evvevik.chief.fso.mtrader.language2

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import com.evvevik.chief.fso.mtrader.language.LocaleManager as LanguageManager
import com.evvevik.chief.fso.mtrader.language.Preferences
import com.evvevik.top.chief.fso.mtrader.activity.R
import java.util.Locale

class LanguageDialog(context: Context,
                     private val listener: OnLanguageChangedListener
): Dialog(context, android.R.style.Theme_Holo_Dialog), View.OnClickListener {

    private lateinit var englishButton: RadioButton
    private lateinit var traditionalChineseButton: RadioButton
    private lateinit var simplifiedChineseButton: RadioButton
    private lateinit var cancelButton: Button

    /**
     * Called after the new language has been set on LocaleManager and written to Preferences, and
     * before dismiss().
     */
    interface OnLanguageChangedListener {
        fun onLanguageChanged()
    }

    init {
        // Back presses and outside taps do not close the dialog, so it closes only through the
        // cancel button or a language change.
        setCancelable(false)
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_lang_setting)
        cancelButton = findViewById<Button>(R.id.btn_cancel)!!
        cancelButton.setOnClickListener(this)
        englishButton = findViewById<RadioButton>(R.id.rbtn_english)!!
        englishButton.setOnClickListener(this)
        traditionalChineseButton = findViewById<RadioButton>(R.id.rbtn_trad_chinese)!!
        traditionalChineseButton.setOnClickListener(this)
        simplifiedChineseButton = findViewById<RadioButton>(R.id.rbtn_simp_chinese)!!
        simplifiedChineseButton.setOnClickListener(this)
        // The stored value is in Locale.toString() form, such as zh_TW or zh_CN. Any other value,
        // including en or an unknown code, checks English.
        val language = LanguageManager.getInstance().language
        if (language == Locale.TRADITIONAL_CHINESE.toString()) {
            traditionalChineseButton.isChecked = true
        } else if (language == Locale.SIMPLIFIED_CHINESE.toString()) {
            simplifiedChineseButton.isChecked = true
        } else {
            englishButton.isChecked = true
        }
    }

    /**
     * Each language branch first returns if that language is already active, so tapping the
     * checked option again neither saves, notifies nor closes the dialog.
     */
    override fun onClick(view: View) {
        if (view == englishButton) {
            val localeManager = LanguageManager.getInstance()
            if (localeManager.language == Locale.ENGLISH.toString())
                return
            localeManager.language = Locale.ENGLISH.toString()
            // The saved value is language plus country with no separator. English gives en plus an
            // empty country, which is en, while traditional Chinese gives zhTW, unlike the zh_TW
            // form held by LocaleManager.
            Preferences.getInstance().putString(context, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_LANG",
                    Locale.ENGLISH.language + Locale.ENGLISH.country)
            listener.onLanguageChanged()
            dismiss()
        } else if (view == traditionalChineseButton) {
            val localeManager = LanguageManager.getInstance()
            if (localeManager.language == Locale.TRADITIONAL_CHINESE.toString())
                return
            localeManager.language = Locale.TRADITIONAL_CHINESE.toString()
            Preferences.getInstance().putString(context, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_LANG",
                    Locale.TRADITIONAL_CHINESE.language + Locale.TRADITIONAL_CHINESE.country)
            listener.onLanguageChanged()
            dismiss()
        } else if (view == simplifiedChineseButton) {
            val localeManager = LanguageManager.getInstance()
            if (localeManager.language == Locale.SIMPLIFIED_CHINESE.toString())
                return
            localeManager.language = Locale.SIMPLIFIED_CHINESE.toString()
            Preferences.getInstance().putString(context, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_LANG",
                    Locale.SIMPLIFIED_CHINESE.language + Locale.SIMPLIFIED_CHINESE.country)
            listener.onLanguageChanged()
            dismiss()
        } else if (view == cancelButton) {
            dismiss()
        }
    }

    /**
     * Gravity and height are set on the window attributes and assigned back before super.show(),
     * so the dialog appears centred at the height of its content.
     */
    override fun show() {
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParams
        super.show()
    }
}
