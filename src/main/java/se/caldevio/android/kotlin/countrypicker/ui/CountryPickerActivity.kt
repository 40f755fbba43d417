/*
 * Shows a selectable list of countries and languages and turns the states and actions of
 * CountryPickerViewModel into screen changes. The view model is built from the launch intent's
 * prompt flag and three localised header texts. uiState drives the progress bar and the error
 * dialog, and uiAction drives list refreshes, app relaunch, confirmation dialogs and closing. Row
 * taps reach onClick with the tapped element stored in the view's tag, and Save may lead to a
 * confirmation dialog whose positive answer calls saveSelections. Results from both dialog kinds
 * come back through the listener methods and are told apart by fragment tag.
 */
package se.caldevio.android.kotlin.countrypicker.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import se.caldevio.android.R
import se.caldevio.android.databinding.ActivityMarketPickerBinding
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.common.ui.UIState
import se.caldevio.android.kotlin.countrypicker.model.CountryPickerElement
import se.caldevio.android.kotlin.countrypicker.ui.adapter.CountryPickerAdapter
import se.caldevio.android.kotlin.countrypicker.ui.adapter.CountryPickerInfoDecoration
import se.caldevio.android.kotlin.countrypicker.ui.dialog.ChangeCountryDialogFragment
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.applyStatusBarInsetToView
import se.caldevio.android.kotlin.extension.defineAccessibilityRoleAsButton
import se.caldevio.android.kotlin.extension.increaseHitArea

class CountryPickerActivity : BaseActivity(),
    View.OnClickListener,
    SimpleDialogFragment.Listener,
    ChangeCountryDialogFragment.Listener {

    companion object {
        /**
         * Fragment tags that route dialog callbacks in onSimpleDialogResult and
         * onChangeCountryDialogResult to the right handling.
         */
        private const val TAG_DIALOG_CHANGE = "change"
        private const val TAG_DIALOG_ERROR = "error"

        private const val ARG_PROMPT = "prompt"

        /**
         * Defaults to prompting, but an intent without the extra is read as false when the view
         * model is built.
         */
        fun createIntent(context: Context, prompt: Boolean = true): Intent {
            return Intent(context, CountryPickerActivity::class.java).apply {
                putExtra(ARG_PROMPT, prompt)
            }
        }
    }

    private lateinit var binding: ActivityMarketPickerBinding

    /**
     * Koin creates the view model when it is first accessed, which happens in onCreate. The intent
     * extra and localised header strings are read only then, so access must come after the
     * activity has its intent and language.
     */
    private val viewModel: CountryPickerViewModel by viewModel {
        parametersOf(
            intent.getBooleanExtra(ARG_PROMPT, false),
            CountryPickerViewModel.HeaderInfo(
                getStringWithFallback("country_picker.country_title"),
                getStringWithFallback("country_picker.country_description"),
                getStringWithFallback("country_picker.language_title")
            )
        )
    }

    /**
     * Shares the view model's elements list rather than a copy, so a RefreshList action only needs
     * notifyDataSetChanged to show changed selections. Passing this gives the adapter the
     * activity, which implements View.OnClickListener.
     */
    private val countryPickerAdapter by lazy {
        CountryPickerAdapter(this, viewModel.elements)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMarketPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.applyStatusBarInsetToView()
        supportActionBar?.title = null

        // Tints the spinner and Save text with the branding primary colour instead of a theme
        // colour.
        binding.progressBar.indeterminateTintList =
            ColorStateList.valueOf(ColorReference.primary)
        binding.countryPickerSave.setTextColor(ColorReference.primary)
        binding.countryPickerSave.defineAccessibilityRoleAsButton()
        binding.countryPickerCancel.contentDescription = getStringWithFallback("close")
        binding.countryPickerCancel.increaseHitArea(12f)

        // Observed with the activity as lifecycle owner, so updates stop after destruction. An
        // error also hides the spinner inside showError.
        viewModel.uiState.observe(this) { state ->
            when (state) {
                is UIState.Idle -> showLoading(false)
                is UIState.Loading -> showLoading(true)
                is UIState.Error -> showError(state.message)
            }
        }
        viewModel.uiAction.observe(this) { action ->
            when (action) {
                is CountryPickerViewModel.UIAction.RefreshList -> countryPickerAdapter.notifyDataSetChanged()
                is CountryPickerViewModel.UIAction.Relaunch -> AppManager.get().relaunch(isAfterCountrySelection = true)
                is CountryPickerViewModel.UIAction.ShowConfirmationDialog -> showConfirmationDialog(action.type)
                is CountryPickerViewModel.UIAction.Finish -> finish()
            }
        }

        binding.recyclerView.adapter = countryPickerAdapter
        binding.recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The info decoration reads the same elements list as the adapter, so both stay in step
        // after a refresh.
        binding.recyclerView.addItemDecoration(CountryPickerInfoDecoration(viewModel.elements))
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        setLocalisedStrings()
        setClickListeners()
    }

    private fun setLocalisedStrings() {
        binding.toolbarTitle.typeface = appFont.regular
        binding.toolbarTitle.text = getStringWithFallback("country_picker.title")
        binding.countryPickerSave.setTypeface(appFont.regular, Typeface.BOLD)
        binding.countryPickerSave.text = getStringWithFallback("save")
    }

    private fun setClickListeners() {
        binding.countryPickerSave.setOnClickListener { viewModel.onSavePressed() }
        binding.countryPickerCancel.setOnClickListener { finish() }
    }

    private fun showLoading(show: Boolean) {
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The title falls back to the bundled no_connection_title when the language has an empty
     * "error" text. A null message becomes the "failed_loading_data" text. OK retries and Cancel
     * leaves, as handled in onSimpleDialogResult.
     */
    private fun showError(errorMessage: String?) {
        showLoading(false)
        SimpleDialogFragment.show(
            supportFragmentManager,
            TAG_DIALOG_ERROR,
            language.getString("error").ifEmpty { getString(R.string.no_connection_title) },
            errorMessage
                ?: language.getString("failed_loading_data"),
            getString(android.R.string.ok),
            getString(android.R.string.cancel)
        )
    }

    private fun showConfirmationDialog(elementType: CountryPickerElement.Type) {
        when(elementType) {
            CountryPickerElement.Type.COUNTRY -> {
                ChangeCountryDialogFragment.show(
                    supportFragmentManager,
                    TAG_DIALOG_CHANGE,
                    getStringWithFallback("country_picker.country_confirmation_title"),
                    getStringWithFallback("country_picker.country_confirmation_message"),
                    getStringWithFallback("country_picker.confirmation_confirm")
                )
            }
            CountryPickerElement.Type.LANGUAGE -> {
                ChangeCountryDialogFragment.show(
                    supportFragmentManager,
                    TAG_DIALOG_CHANGE,
                    getStringWithFallback("country_picker.language_confirmation_title"),
                    getStringWithFallback("country_picker.language_confirmation_message")
                        .replace("[language]", viewModel.selectedLanguageName ?: ""),
                    getStringWithFallback("country_picker.confirmation_confirm")
                )
            }
        }
    }

    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        when (tag) {
            TAG_DIALOG_ERROR -> {
                // Positive answer retries loading, while a negative answer leaves the screen
                // rather than staying on an empty list.
                if (positive) viewModel.load() else onBackPressed()
            }
        }
    }

    override fun onChangeCountryDialogResult(tag: String?, positive: Boolean) {
        when (tag) {
            // Only a confirmed change is saved. A negative answer only dismisses the dialog and
            // keeps the unsaved selection on screen.
            TAG_DIALOG_CHANGE -> { if (positive) viewModel.saveSelections() }
        }
    }

    override fun onClick(v: View?) {
        // Rows carry their element in the view tag. Any other tag type, or a null view, is
        // ignored.
        when (val tagValue = v?.tag) {
            is CountryPickerElement.AppCountry -> viewModel.selectCountry(tagValue)
            is CountryPickerElement.AppLanguage -> viewModel.selectLanguage(tagValue)
        }
    }

    // Uses the bundled string resource with the same name when the language has no text for the key
    private fun getStringWithFallback(key: String): String {
        return language.getString(key).ifEmpty {
            // Looks the key up as a resource name, so keys such as "country_picker.title" need a
            // bundled string with that name. getIdentifier returns 0 when none exists, and
            // getString then throws.
            getString(resources.getIdentifier(key, "string", packageName))
        }
    }
}
