/*
 * Unit tests of ValidationManager and a regex rule that need no Android runtime. The manager must
 * report the failing rule's message, keep its latest result and let a null number pass. The regex
 * rule must match the whole text and must fail on null.
 */
package se.caldevio.android.kotlin.screen.model.validation

import org.junit.Assert.assertEquals
import org.junit.Test

class ValidationManagerTest {

    @Test
    fun firstFailingRuleGivesItsMessageAndMissingNumbersPass() {
        val manager = ValidationManager(
            listOf(
                InputValidator.LongGreaterThanInputValidator(minValue = 10, errorMessage = "too early"),
                InputValidator.LongLowerThanInputValidator(maxValue = 20, errorMessage = "too late")
            )
        )
        assertEquals(ValidationResult.Invalid("too early"), manager.validate(5L))
        assertEquals(ValidationResult.Invalid("too late"), manager.validate(25L))
        assertEquals(ValidationResult.Valid, manager.validate(15L))
        // validationResult holds the outcome of the last validate call, which here is the one for
        // 15.
        assertEquals(ValidationResult.Valid, manager.validationResult)
        assertEquals(ValidationResult.Valid, manager.validate(null))
    }

    @Test
    fun regexMustMatchTheWholeText() {
        val rule = InputValidator.RegExInputValidator("[0-9]{3}", "three digits")
        assertEquals(ValidationResult.Valid, rule.validate("123"))
        // Four digits fail even though the first three match, because only a whole-text match
        // passes.
        assertEquals(ValidationResult.Invalid("three digits"), rule.validate("1234"))
        assertEquals(ValidationResult.Invalid("three digits"), rule.validate(null))
    }
}
