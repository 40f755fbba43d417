/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
 */
package com.stripe.android.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.CardParams
import java.util.Calendar

/**
 * Card entry: number, expiry (MM/YY) and CVC in one row. [cardParams] is the card once all three
 * are valid, else null.
 */
class CardInputWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val cardNumber = field(context, "1234 1234 1234 1234", 2f, 19, InputType.TYPE_CLASS_NUMBER)
    private val expiryDate = field(context, "MM/YY", 1f, 5, InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE)
    private val cvcNumber = field(context, "CVC", 1f, 4, InputType.TYPE_CLASS_NUMBER)

    init {
        orientation = HORIZONTAL
        addView(cardNumber)
        addView(expiryDate)
        addView(cvcNumber)
    }

    val cardParams: CardParams?
        get() {
            if (!validateAllFields()) return null
            val (month, year) = expiry()!!
            return CardParams(digits(cardNumber), month, year, cvcNumber.text.toString())
        }

    fun setCardNumberTextWatcher(textWatcher: TextWatcher?) = cardNumber.addTextChangedListener(textWatcher)

    fun setExpiryDateTextWatcher(textWatcher: TextWatcher?) = expiryDate.addTextChangedListener(textWatcher)

    fun setCvcNumberTextWatcher(textWatcher: TextWatcher?) = cvcNumber.addTextChangedListener(textWatcher)

    /**
     * True when the number passes the Luhn check, the expiry is this month or later and the CVC
     * has 3 or 4 digits.
     */
    fun validateAllFields(): Boolean {
        val number = digits(cardNumber)
        val numberValid = number.length in 12..19 && luhn(number)
        val expiryValid = expiry()?.let { (month, year) ->
            val now = Calendar.getInstance()
            val thisYear = now.get(Calendar.YEAR)
            val thisMonth = now.get(Calendar.MONTH) + 1
            year > thisYear || (year == thisYear && month >= thisMonth)
        } ?: false
        val cvc = cvcNumber.text.toString()
        val cvcValid = cvc.length in 3..4 && cvc.all { it.isDigit() }
        return numberValid && expiryValid && cvcValid
    }

    private fun expiry(): Pair<Int, Int>? {
        val parts = expiryDate.text.toString().split("/")
        if (parts.size != 2) return null
        val month = parts[0].trim().toIntOrNull() ?: return null
        val year = parts[1].trim().toIntOrNull() ?: return null
        if (month !in 1..12 || parts[1].trim().length != 2) return null
        return month to 2000 + year
    }

    private fun luhn(number: String): Boolean =
        number.reversed().mapIndexed { index, c ->
            val d = c - '0'
            if (index % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum() % 10 == 0

    private fun digits(editText: EditText) = editText.text.toString().filter { it.isDigit() }

    private fun field(context: Context, hint: String, weight: Float, maxLength: Int, inputType: Int) = EditText(context).apply {
        this.hint = hint
        this.inputType = inputType
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, weight)
    }
}
