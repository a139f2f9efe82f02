/*
 * Shows a sectioned, tappable list of countries read from the bundled "countrycode.json" asset and
 * returns the chosen country's code to the caller as an activity result. The Launcher companion
 * opens the screen from a fragment with request code 100. onCreate parses the asset into section
 * headers and entries, gives them to a CountryAdapter and sets a click listener. The listener
 * passes the tapped position to returnCountryCode, which puts the code in the "countryCode" extra,
 * sets RESULT_OK and finishes. Display names follow the language from LanguageManager: traditional
 * Chinese, simplified Chinese, or English otherwise.
 */
package com.evvevik.chief.fso.mtrader.login.activity

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.evvevik.chief.fso.mtrader.language.LocaleManager as LanguageManager
import com.evvevik.chief.fso.mtrader.login.adapter.CountryAdapter
import com.evvevik.top.chief.fso.mtrader.activity.R
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.Locale

class ChiefeasySSOSelectCountryCodeActivity : AppCompatActivity() {
    companion object Launcher {
        /**
         * Takes a framework android.app.Fragment, so the result arrives in that fragment's
         * onActivityResult, where it must be matched against request code 100.
         */
        fun startForResult(fragment: Fragment) {
            val intent = Intent(fragment.activity, ChiefeasySSOSelectCountryCodeActivity::class.java)
            fragment.startActivityForResult(intent, 100)
        }
    }



    /**
     * Holds headers and entries in display order, so a list position indexes this list directly.
     * It is set to null when the asset cannot be read.
     */
    private var countryList: ArrayList<CountryAdapter.ListItem>? = null

    private fun returnCountryCode(index: Int) {
        val returnCountryCodeIntent = Intent()
        // Relies on the adapter showing items in the same order as countryList, so the clicked
        // position maps to the same element here.
        returnCountryCodeIntent.putExtra("countryCode", (countryList!![index] as CountryAdapter.EntryItem).code)
        setResult(RESULT_OK, returnCountryCodeIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_country_code)
        // "Popular" must stay first, since index 0 takes the popular branch below. Every other
        // label is matched against the first character of a country's English name.
        val sectionList: Array<String> = arrayOf("Popular", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
        // These must equal "countryName_EN" exactly. A matched country appears only under Popular
        // and is skipped in its letter section.
        val popularCountry: Array<String> = arrayOf("Japan", "United States", "United Kingdom", "Australia", "Canada", "Taiwan", "Macao", "China", "Hong Kong")
        var result = ArrayList<CountryAdapter.ListItem>()
        val jsonString: String
        try {
            val inputStream: InputStream = this.assets.open("countrycode.json")
            // The whole asset is read with a single read call into a buffer sized by available().
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            jsonString = String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            e.printStackTrace()
            // Returning here skips the adapter setup, so the list view stays empty.
            countryList = null
            return
        }
        try {
            val jsonRootObject = JSONObject(jsonString)
            val jsonCountry = jsonRootObject.getJSONObject("countryCodes")
            val jsonCountryArray = jsonCountry.getJSONArray("country")
            // The first section holds the popular countries; the others hold the remaining countries by initial letter
            for (i in sectionList.indices) {
                // Ensures each header is added at most once. A letter header is added only when
                // some country matches that letter, so if no English name starts with "X", no X
                // header appears.
                var countSectionLabel = 0
                for (j in 0 until jsonCountryArray.length()) {
                    // Popular entries follow the JSON array order, not the order of
                    // popularCountry. For example, if China comes before Japan in the file, China
                    // is listed first.
                    if (i == 0) {
                        if (countSectionLabel == 0) {
                            result.add(CountryAdapter.SectionItem(sectionList[i]))
                            countSectionLabel++
                        }
                        for (k in popularCountry) {
                            if (k == jsonCountryArray.getJSONObject(j).getString("countryName_EN")) {
                                val currentLanguage = LanguageManager.getInstance().getLanguage()
                                if (currentLanguage == Locale.TRADITIONAL_CHINESE.toString()) {
                                    result.add(CountryAdapter.EntryItem(jsonCountryArray.getJSONObject(j).getString("countryName_TW"), jsonCountryArray.getJSONObject(j).getString("countryCode")))
                                } else if (currentLanguage == Locale.SIMPLIFIED_CHINESE.toString()) {
                                    result.add(CountryAdapter.EntryItem(jsonCountryArray.getJSONObject(j).getString("countryName_CN"), jsonCountryArray.getJSONObject(j).getString("countryCode")))
                                } else {
                                    result.add(CountryAdapter.EntryItem(jsonCountryArray.getJSONObject(j).getString("countryName_EN"), jsonCountryArray.getJSONObject(j).getString("countryCode")))
                                }
                            }
                        }
                    } else {
                        // The comparison is case-sensitive and uses only the first character. A
                        // name starting with a lowercase or non A–Z character falls into no
                        // section.
                        if (jsonCountryArray.getJSONObject(j).getString("countryName_EN")[0] == sectionList[i][0]) {
                            if (countSectionLabel == 0) {
                                result.add(CountryAdapter.SectionItem(sectionList[i]))
                                countSectionLabel++
                            }
                            var check = false
                            for (k in popularCountry) {
                                if (k == jsonCountryArray.getJSONObject(j).getString("countryName_EN")) {
                                    check = true
                                }
                            }
                            // Leaving out popular countries means each country is listed exactly
                            // once.
                            if (!check) {
                                val currentLanguage = LanguageManager.getInstance().getLanguage()
                                if (currentLanguage == Locale.TRADITIONAL_CHINESE.toString()) {
                                    result.add(CountryAdapter.EntryItem(jsonCountryArray.getJSONObject(j).getString("countryName_TW"), jsonCountryArray.getJSONObject(j).getString("countryCode")))
                                } else if (currentLanguage == Locale.SIMPLIFIED_CHINESE.toString()) {
                                    result.add(CountryAdapter.EntryItem(jsonCountryArray.getJSONObject(j).getString("countryName_CN"), jsonCountryArray.getJSONObject(j).getString("countryCode")))
                                } else {
                                    result.add(CountryAdapter.EntryItem(jsonCountryArray.getJSONObject(j).getString("countryName_EN"), jsonCountryArray.getJSONObject(j).getString("countryCode")))
                                }
                            }
                        }
                    }

                }
            }
        } catch (e: JSONException) {
            // Items parsed before the error stay in result, so a partial list is still shown.
            e.printStackTrace()
        }

        countryList = result
        if(countryList != null) {
            val countryCodeListAdapter = CountryAdapter(this, countryList!!)
            findViewById<ListView>(R.id.lvCountry)!!.adapter = countryCodeListAdapter
            findViewById<ListView>(R.id.lvCountry)!!.isTextFilterEnabled = true
            // The position is handed unchanged to returnCountryCode, which indexes countryList
            // with it.
            findViewById<ListView>(R.id.lvCountry)!!.setOnItemClickListener { parent, view, position, id ->
                returnCountryCode(position)
            }
        }
    }
}
